/*
 * Fetches map POI data for one park. get stores the request code and the park code. getData posts
 * {"parkcode": code} signed. parseJson decodes "result" into a ParkPoiInfo and sends it under the
 * request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.ParkPoiInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取poi数据
 */
public class NA_GetPoiApi extends BaseApi {

	private final String METHOD_NAME = "Map/GetPos";
	private int requestCode;
	private String parkCode;

	public NA_GetPoiApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(int requestCode, String parkCode) {
		this.requestCode = requestCode;
		this.parkCode = parkCode;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJson(result.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		Map<String, Object> param = new HashMap<String, Object>();
		// The body is rebuilt from the current field on every getData call, so it always carries
		// the most recent park code.
		param.put("parkcode", parkCode);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(param));
	}

	private void parseJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// Only state 0 sends a message. Other states send nothing, and a JSONException only
			// prints its trace, so the caller gets no error reply.
			if (object.getInt("state") == 0) {
				ParkPoiInfo info = new Gson().fromJson(
						object.getString("result"),ParkPoiInfo.class);
				sendMessage(requestCode, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
