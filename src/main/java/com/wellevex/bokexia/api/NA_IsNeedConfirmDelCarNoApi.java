/*
 * Asks whether deleting a plate needs a confirmation step. It posts carno signed, and on state 0
 * it sends a message under requestCode with the integer result in arg1 and the plate in obj.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询删除车牌是否需要确认
 */
public class NA_IsNeedConfirmDelCarNoApi extends BaseApi {

	private final String METHOD_NAME = "Car/IsNeedConfirmDelCarNo";
	private int requestCode;
	private String carNo;

	public NA_IsNeedConfirmDelCarNoApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(int requestCode, String carNo) {
		this.requestCode = requestCode;
		this.carNo = carNo;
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
		param.put("carno", carNo);
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
				new JSONObject(param));
	}

	private void parseJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// A non-zero state sends nothing, so the caller must not wait on a reply in that case.
			if (object.getInt("state") == 0) {
				Message msg = handler.obtainMessage(requestCode);
				// If "result" cannot be read as an integer, getInt throws, and the catch only
				// prints the trace, so no message is sent.
				msg.arg1 = object.getInt("result");
				msg.obj = carNo;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
