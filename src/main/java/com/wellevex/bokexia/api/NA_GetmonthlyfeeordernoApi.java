/*
 * Requests an order number for paying a monthly fee. getOrderNo stores the request code and the
 * model and calls getData. getData serializes the whole PayForMonthlyModel with Gson and posts it
 * signed. The model's fields go out as they are, paysupports included, because nothing here clears
 * them.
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
 * 获取包月支付订单号
 */
public class NA_GetmonthlyfeeordernoApi extends BaseApi {

    private String METHOD_NAME = "orders/getmonthlyfeeorderno";
    private int requestCode;
    private PayForMonthlyModel model;

    public NA_GetmonthlyfeeordernoApi(Handler handler, Application context) {
	super(handler, context);
    }

    public void getOrderNo(int requestCode, PayForMonthlyModel model) {
	this.requestCode = requestCode;
	this.model = model;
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
	    // If the serialized model cannot be read as JSON, the exception is only printed and
	    // neither a request nor a handler message follows.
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
		// The raw "result" object is passed on unparsed, so the receiver reads its keys itself.
		sendMessage(requestCode, obj.getJSONObject("result"));
	    } else {
		sendMessageError(getStateDesc(state));
	    }
	} catch (Exception e) {
	    // Catches every exception, for example a missing or non-object "result", and reports a
	    // fixed error text.
	    sendMessageError("获取失败");
	}
    }
}
