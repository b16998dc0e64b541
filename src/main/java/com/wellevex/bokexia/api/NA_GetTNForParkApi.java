/*
 * Requests an order number for a parking payment. get stores the request code and the model, and
 * getData serializes the whole PayForParkingModel with Gson and posts it signed. On state 0, the
 * "result" object is sent to the handler after the model's carno is added to it under "CarNo".
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.PayForParkingModel;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetTNForParkApi extends BaseApi {

	private final String METHOD_NAME = "orders/getProStopOrderNo";
	private int requestCode = 0;
	private PayForParkingModel model;

	public NA_GetTNForParkApi(Handler handler, Application instance) {
		super(handler, instance);
	}

	public void get(int requestCode, PayForParkingModel model) {
		this.requestCode = requestCode;
		this.model = model;
		getData();
	}

	@Override
	public void onSuccess(Object result) {
		parseJSON(result.toString());
	}

	@Override
	public void getData() {
		String url = Constants.ServiceURL + METHOD_NAME;
		try {
			VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
					new JSONObject(new Gson().toJson(model)));
		} catch (JSONException e) {
			// When serialization cannot be read back as JSON, only the trace is printed; no
			// request goes out and the handler gets no message.
			e.printStackTrace();
		}
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			if (state != 0) {
				sendMessageError(BaseApi.getStateDesc(state));
			} else {
				JSONObject result = null;

				result = obj.getJSONObject("result");
				// The field is read when the reply arrives. If get runs again before then, the
				// newer model's plate is the one added. put also overwrites any "CarNo" the server
				// already sent.
				result.put("CarNo", model.carno);
				handler.obtainMessage(requestCode, result).sendToTarget();
			}
		} catch (JSONException e) {
			// Only JSONException is caught. A missing or non-object "result" ends here and is
			// reported with a fixed error text.
			AppLog.e(e);
			sendMessageError("获取订单失败");
		}
	}
}
