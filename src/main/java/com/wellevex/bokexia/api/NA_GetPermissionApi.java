/*
 * Fetches the authorization ids for one plate. get stores the plate and the request code. getData
 * posts {"Carno": plate} signed. parseJSON splits the "result" string on '&' and sends the
 * resulting String[] to the handler under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 获取车辆的权限
 */
public class NA_GetPermissionApi extends BaseApi {

	private final String METHOD_NAME = "Car/GetAuthorizations";
	/**
	 * Defaults to the empty string, so a getData call made before get posts an empty plate instead
	 * of a null one.
	 */
	private String carno = "";
	private int requestCode;

	public NA_GetPermissionApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(String carno, int requestCode) {
		this.carno = carno;
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = "";
		JSONObject jObject = new JSONObject();
		try {
			url = Constants.ServiceURL + METHOD_NAME;
			jObject.put("Carno", carno);
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}

		VolleyWrapper.getInstance(context).postJSONWithSign(url, this, jObject);
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			// A non-zero state or any parse failure sends nothing to the handler; the failure is
			// only logged.
			if (state == 0) {
				String ids = obj.getString("result");
				Message msg = handler.obtainMessage();
				// For example, "3&7" becomes {"3", "7"}, and an empty result string becomes a
				// one-element array holding "".
				msg.obj = ids.split("&");
				msg.what = requestCode;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}
}
