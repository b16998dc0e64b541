/*
 * Loads one page of the user's coupons. get builds params from skip and take. getData posts them
 * signed. parseJson decodes "result" with Gson into an ArrayList<CouponInfo> and delivers it with
 * obtainMessage under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NA_GetPersonCouponListApi extends BaseApi {
	private Map<String, Object> params;
	private String METHOD_NAME = "coupon/couponsofuser";
	private int requestCode = 0;

	public NA_GetPersonCouponListApi(Handler handler, Application context) {
		super(handler, context);
	}

	/**
	 * skip and take are sent exactly as given. Nothing here checks their range, so zero or
	 * negative values reach the server unchanged. Each call replaces params with a fresh map.
	 */
	public void get(int requestCode, int skip, int take) {
		this.requestCode = requestCode;
		params = new HashMap<String, Object>();
		params.put("skip", skip);
		params.put("take", take);
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJson(result.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		// params is filled only by get, so getData expects get to have run first.
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(params));
	}

	private void parseJson(String jsonStr) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			// Only state 0 produces a message. Other states and parse errors leave the caller with
			// no reply, and the exception message is only logged.
			if (state == 0) {
				ArrayList<CouponInfo> data = new Gson().fromJson(
						obj.getString("result"),
						new TypeToken<ArrayList<CouponInfo>>() {
						}.getType());
				handler.obtainMessage(requestCode, data).sendToTarget();
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());

		}
	}

}
