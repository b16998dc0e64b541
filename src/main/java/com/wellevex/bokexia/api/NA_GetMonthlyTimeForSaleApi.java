/*
 * Requests monthly-pass sale data from one of two endpoints and always hands the handler a
 * MonthTimeForSale. Callers choose the endpoint with getHome or get. Both store the request body
 * in params and call getData, which posts it signed to Constants.ServiceURL plus METHOD_NAME. The
 * reply reaches parseJSON through onSuccess. parseJSON reads METHOD_NAME again to decide what
 * shape "result" has, so the endpoint and the parsing stay in step.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MonthTimeForSale;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeForSaleApi extends BaseApi {

	/**
	 * Starts as the home endpoint. get replaces it, and nothing in this class sets it back, so
	 * after one get call, getHome on the same instance posts to the same endpoint as get.
	 */
	private String METHOD_NAME = "Monthly/GetMonthlyTimeForSaleV2Home";
	private HashMap<String, Object> params;

	public NA_GetMonthlyTimeForSaleApi(Handler handler, Application context) {
		super(handler, context);
	}

	public void getHome(HashMap<String, Object> params) {
		this.params = params;
		getData();
	}

	public void get(HashMap<String, Object> params) {
		METHOD_NAME = "Monthly/GetMonthlyTimeForSaleV2";
		this.params = params;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(params));
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		try {
			MonthTimeForSale data = null;
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			// A non-zero state ends the call with the server state's description, and no data
			// message is sent.
			if (state != 0) {
				sendMessageError(getStateDesc(state));
				return;
			}
			// The home endpoint returns a single object. The other endpoint returns an array of
			// MonthlyTimeInfo, which is wrapped into a new MonthTimeForSale through setParks so
			// that the receiver gets one type either way.
			if (METHOD_NAME.equals("Monthly/GetMonthlyTimeForSaleV2Home")) {
				data = new Gson().fromJson(obj.getString("result"),
						MonthTimeForSale.class);
			} else {
				List<MonthTimeForSale.MonthlyTimeInfo> monthlyTimeInfos = new Gson()
						.fromJson(
								obj.getString("result"),
								new TypeToken<ArrayList<MonthTimeForSale.MonthlyTimeInfo>>() {
								}.getType());
				data = new MonthTimeForSale();
				data.setParks(monthlyTimeInfos);
			}
			// Success is always sent with what = 1, not with a caller-supplied request code.
			sendMessage(1, data);
		} catch (JSONException | JsonSyntaxException e) {
			e.printStackTrace();
			// Any JSON parsing failure or mismatched shape is reported as a generic error message.
			sendMessageError("操作失败");
		}
	}

}
