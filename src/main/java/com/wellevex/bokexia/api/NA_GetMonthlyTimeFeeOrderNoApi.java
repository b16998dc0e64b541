/*
 * Requests an order number for a monthly fee payment from orders/GetMonthlyTimeFeeOrderNo.
 * getOrderNo stores the request code and the PayForMonthlyTimeModel, then getData serializes the
 * model with Gson and posts it signed. parseJSON sends the "result" object under requestCode on
 * state 0 and an error otherwise.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.PayForMonthlyTimeModel;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeFeeOrderNoApi extends BaseApi {

    private String METHOD_NAME = "orders/GetMonthlyTimeFeeOrderNo";

    private PayForMonthlyTimeModel model;

    private int requestCode;

    public NA_GetMonthlyTimeFeeOrderNoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void getOrderNo(int requestCode, PayForMonthlyTimeModel model){
        this.requestCode = requestCode;
        this.model = model;
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        super.onSuccess(json);
        parseJSON(json.toString());
    }

    @Override
    public void getData() {
        super.getData();
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            // The body's keys are the model's Gson field names. Gson skips null fields by default,
            // so unset fields are left out of the body.
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(new Gson().toJson(model)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseJSON(String json){
        try {
            JSONObject resultJO = new JSONObject(json);
            int state = resultJO.getInt("state");
            if(state == 0){
                JSONObject resObj = resultJO.getJSONObject("result");
                sendMessage(requestCode, resObj);
            }else{
                // A non-zero state is reported with the text getStateDesc returns for it.
                sendMessageError(getStateDesc(state));
            }

        } catch (Exception e) {
            // Any failure, including a missing or non-object result, sends the same fixed error
            // text.
            sendMessageError("获取失败");
        }
    }
}
