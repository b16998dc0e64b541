/*
 * Checks whether a plate is acceptable for a monthly sale id by posting carno and saleid signed.
 * Every reply, good or bad, ends in one handler message under requestCode. That message carries
 * the plate in obj and the outcome in arg1: 0 when state is 0, and -1 otherwise.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_IsCarOkApi extends BaseApi {

	private final String METHOD_NAME = "Monthly/IsCarOk";
	private String carno;
	private String saleid;
	private int requestCode;

	public NA_IsCarOkApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(String carno, String saleid, int requestCode) {
		this.carno = carno;
		this.saleid = saleid;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = getUrl();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("carno", carno);
		params.put("saleid", saleid);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(params));
	}

	private String getUrl() {
		return Constants.ServiceURL + METHOD_NAME;
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		// The message is built before parsing so that every path, whether success, server error or
		// JSON error, sends this same message with the plate attached.
		Message msg = handler.obtainMessage(requestCode);
		msg.obj = carno;
		try {
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			if (state == 0) {
				msg.arg1 = 0;
			} else {
				// On failure the caller gets two signals: the error from sendMessageError and then
				// this message with arg1 = -1.
				msg.arg1 = -1;
				sendMessageError(getStateDesc(state));
			}
		} catch (JSONException e) {
			msg.arg1 = -1;
			sendMessageError("操作失败");
			AppLog.e(e);
		}
		// Sent last, after any sendMessageError call on that path has already run.
		handler.sendMessage(msg);
	}
}
