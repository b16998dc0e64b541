/*
 * Requests an order number for renewing a monthly pass. getOrderNo stores the request code and the
 * model, clears model.paysupports, and calls getData. getData serializes the whole model with Gson
 * and posts it signed. parseJSON sends the raw "result" JSONObject under the caller's request
 * code, or an error text.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.PayForMonthlyModel;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取包月充值订单号
 */
public class NA_GetMonthlyTimeRenewOrderNo extends BaseApi {

	private String METHOD_NAME = "orders/getMonthlyTimeRenewOrderNo";
	private int requestCode;
	private PayForMonthlyModel model;

	public NA_GetMonthlyTimeRenewOrderNo(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void getOrderNo(int requestCode, PayForMonthlyModel model) {
		this.requestCode = requestCode;
		this.model = model;
		// This changes the caller's own model object. Gson leaves null fields out by default, so
		// paysupports is not part of the request body.
		model.paysupports = null;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		super.onSuccess(result);
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		super.getData();
		String url = Constants.ServiceURL + METHOD_NAME;
		try {
			// If Gson's output cannot be read as a JSONObject, the exception is only printed, no
			// request is sent, and the handler never hears back.
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
					new JSONObject(new Gson().toJson(model)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			if (state == 0) {
				sendMessage(requestCode, obj.getJSONObject("result"));
			} else {
				sendMessageError(BaseApi.getStateDesc(state));
			}
		} catch (Exception e) {
			sendMessageError("获取失败");
		}
	}
}
