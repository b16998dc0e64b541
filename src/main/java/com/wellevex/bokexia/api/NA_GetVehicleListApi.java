/*
 * Fetches the list of bound plate numbers with a signed post that has no body. The plates are
 * decoded with Gson into an ArrayList<String> and sent to the handler under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetVehicleListApi extends BaseApi {

	private final String METHOD_NAME = "Car/GetBindCarNoInfo";
	private int requestCode = 0;

	public NA_GetVehicleListApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(int requestCode) {
		this.requestCode = requestCode;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
	}

	private void parseJSON(String jsonStr) {
		try {
			JSONObject obj = new JSONObject(jsonStr);
			// optInt returns 0 when "state" is missing or not numeric, so such replies count as
			// success and parsing goes on to read "result".
			if (obj.optInt("state") != 0) {
				sendMessageError("获取车牌列表失败");
				return;
			}
			ArrayList<String> carNos = new Gson().fromJson(
					obj.getString("result"),
					new TypeToken<ArrayList<String>>() {
					}.getType());
			// The message is built by hand, with what set to the request code and obj set to the
			// decoded list.
			Message msg = handler.obtainMessage();
			msg.what = requestCode;
			msg.obj = carNos;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			// JSON errors are logged and produce the same error text as a non-zero state, so the
			// receiver cannot tell the two apart.
			AppLog.e(e);
			sendMessageError("获取车牌列表失败");
		}
	}

}
