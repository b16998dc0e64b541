/*
 * Requests weather for the BDLocation given at construction. It posts the city name, latitude and
 * longitude through postJSONWithSignAndLoc and sends the decoded WeatherData with
 * sendMessageSuccess. There is no request-code method here; callers start the request by calling
 * getData directly.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.WeatherData;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches weather for the given location and passes the parsed data to the handler.
 */
public class NA_GetWeatherApi extends BaseApi {
    /**
     * Public, static and not final, so one value is shared by every instance and can be reassigned
     * from outside this class.
     */
    public static String METHOD_NAME = "Weather/GetWeather";
    /**
     * getData calls getters on this object directly, so it must be non-null before a request is
     * made.
     */
    private BDLocation location = null;


    public NA_GetWeatherApi(Handler handler, Application instance,     BDLocation location) {
	super(handler, instance);
	this.location = location;
    }

    @Override
    public void onSuccess(Object result) {
	parseJSON(result.toString());
    }

    @Override
    public void getData() {
	String url = Constants.ServiceURL + METHOD_NAME;
	HashMap<String, Object> map = new HashMap<String, Object>();
	map.put("cityname", location.getCity());
	map.put("lat", location.getLatitude());
	map.put("lng", location.getLongitude());
	VolleyWrapper.getInstance(context).postJSONWithSignAndLoc(url, this,
		new JSONObject(map));
    }

    private void parseJSON(String jsonStr) {
	JSONObject obj;
	try {
	    obj = new JSONObject(jsonStr);
	    int state = obj.getInt("state");
	    // Only state 0 sends anything. Non-zero states and JSON errors send no message, and the
	    // error is only logged.
	    if (state == 0) {
		WeatherData data = new Gson().fromJson(
			obj.getString("result"), WeatherData.class);
		sendMessageSuccess(data);
	    }

	} catch (JSONException e) {
	    AppLog.e(e.getMessage());
	}

    }

}
