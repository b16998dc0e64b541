/*
 * Asks the server which payment methods a park supports for a given purpose. It posts parkcode and
 * purpose signed and gives the handler a map whose keys are the method ids. Both onSuccess and
 * getData run the superclass version before their own work.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取支付方式
 */
public class NA_GetSupportsApi extends BaseApi {
    private String METHOD_NAME = "orders/getSupports";
    private int requestCode;
    private String parkcode;
    private int purpose;

    public NA_GetSupportsApi(Handler handler, Application context) {
	super(handler, context);
    }

    public void get(int requestCode, String parkcode, int purpose) {
	this.requestCode = requestCode;
	this.parkcode = parkcode;
	this.purpose = purpose;
	getData();
    }

    @Override
    public void onSuccess(Object result) {
	super.onSuccess(result);
	parseJson(result.toString());
    }

    @Override
    public void getData() {
	super.getData();
	String url = Constants.ServiceURL + METHOD_NAME;
	Map<String, Object> obj = new HashMap<String, Object>();
	obj.put("parkcode", parkcode);
	// purpose is an int field, so before any get call it is sent as 0.
	obj.put("purpose", purpose);
	VolleyWrapper.getInstance(context).postJSONWithSign(url, this,
		new JSONObject(obj));
    }

    private void parseJson(String jsonStr) {
	try {
	    JSONObject obj = new JSONObject(jsonStr);
	    int state = obj.getInt("state");
	    if (state == 0) {
		JSONArray data = obj.getJSONArray("result");
		// The map works as a set. Each integer in the result array becomes a key with an
		// empty-string value, so receivers should test keys only. For example, [1, 3, 3] gives the
		// keys {1, 3}, because duplicates collapse.
		Map<Integer, Object> support = new HashMap<Integer, Object>();
		for (int i = 0; i < data.length(); i++) {
		    support.put(data.getInt(i), "");
		}
		sendMessage(requestCode, support);
	    } else {
		// A non-zero state is reported with the server state's description.
		sendMessageError(getStateDesc(state));
	    }
	} catch (Exception e) {
	    // Any exception, such as a missing array or an element that is not an integer, is reported
	    // with a fixed error text.
	    sendMessageError("未获取到支付方式");
	}
    }
}
