/*
 * Fetches the parking fee for one plate from payment/getProStop. get stores the request code and
 * plate, getData posts them as a signed body with the single key "carno", and onSuccess passes the
 * reply to parseJSON. Success and server-side failure both arrive as one message under
 * requestCode, told apart by arg1.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MoneyInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取停车费用
 */
public class NA_GetMoneyInfoApi extends BaseApi {

    private String METHOD_NAME = "payment/getProStop";

    private String carno;


    private int requestCode = 0;

    public NA_GetMoneyInfoApi(Handler handler, Application context) {
        super(handler, context);
    }


    public void get(int requestCode, String carno) {
        this.requestCode = requestCode;
        this.carno = carno;
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        parseJSON(json.toString());
    }


    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;

        JSONObject param = new JSONObject();
        try {
            param.put("carno", carno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, param);
    }


    private void parseJSON(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            Message msg = handler.obtainMessage();
            msg.what = requestCode;
            int state = jo.getInt("state");
            // arg1 0 means obj is a MoneyInfo decoded from the "result" object; arg1 1 means obj
            // is the state's description text.
            if (state == 0) {
                // result must be a JSON object; a string or array there throws JSONException and
                // ends in the catch below.
                MoneyInfo moneyInfo = new Gson().fromJson(jo.getJSONObject("result").toString(), MoneyInfo.class);
                msg.arg1 = 0;
                msg.obj = moneyInfo;
                handler.sendMessage(msg);
            } else {
                msg.arg1 = 1;
                msg.what = requestCode;
                msg.obj = getStateDesc(state);
                handler.sendMessage(msg);
            }

        } catch (JSONException e) {
            AppLog.e(e);
            // Only here does the caller get a separate error message instead of the requestCode
            // message.
            sendMessageError("获取停车费失败");
        }

    }
}
