/*
 * Fetches system item codes with a signed post that has no body. It stores the "maxautopayment"
 * value from the result in LocalStorage and sends nothing to the handler, so requestCode is stored
 * but never read here.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_GetSysItemCodeApi extends BaseApi {

	private final String METHOD_NAME = "SysItemCode/Get";
	private int requestCode;

	public NA_GetSysItemCodeApi(Handler handler, Application instance) {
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
		// Uses the two-argument overload, so no JSON body is sent.
		VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
	}

	private void parseJSON(String jsonStr) {
		JSONObject obj;
		try {
			obj = new JSONObject(jsonStr);
			int state = obj.getInt("state");
			if (state == 0) {

				JSONObject dataObject = obj.getJSONObject("result");
				// Only this one field is kept. On a non-zero state or a parse error, setSystemCode
				// is not called and the stored value stays as it was.
				LocalStorage.setSystemCode(
						context,
						dataObject.getString("maxautopayment"));
			}
		} catch (Exception e) {
			AppLog.e(e.getMessage());
		}
	}

}
