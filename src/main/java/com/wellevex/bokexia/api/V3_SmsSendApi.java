/*
 * Asks Sms/Send to text one mobile number and passes the reply's numeric state back to the Handler
 * under the request code given at construction. The number can be replaced with setMobile before
 * another getData call. getData turns a one-entry map into a JSONObject through Gson and posts it
 * with postJSON rather than postJSONWithSign.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信发送接口
 */
public class V3_SmsSendApi extends BaseApi {

    private String methodName = "Sms/Send";
    private String mobile;
    private int requestCode;

    public V3_SmsSendApi(Handler callback, Application application, String mobile, int requestCode) {
        super(callback, application);
        this.mobile = mobile;
        this.requestCode = requestCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }


    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + methodName;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        try {
            JSONObject paramsObj = new JSONObject(new Gson().toJson(params));
             VolleyWrapper.getInstance(context).postJSON(url, this, paramsObj);
        } catch (Exception e) {
        }

    }


    /**
     * 解析JSON
     */
    private void parseJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int state = object.getInt("state");
            // Every state, zero or not, is forwarded unchanged, and the receiver decides what it
            // means.
            sendMessage(requestCode, state);
        } catch (JSONException e) {
            // If the reply has no integer "state", only a log entry is made and the Handler
            // receives no message.
            AppLog.e(e.getMessage());
        }
    }


}
