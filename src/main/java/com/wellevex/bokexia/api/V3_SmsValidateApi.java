/*
 * Checks an SMS verification code for a mobile number at Sms/Validate. validate stores the number,
 * the code and the request code and then posts the number and code as a signed JSON body.
 * parseJSON forwards the reply's integer "state" under that request code whatever its value.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 短信验证接口
 */
public class V3_SmsValidateApi extends BaseApi {

    private String METHOD_NAME = "Sms/Validate";
    private int requestCode;
    private String mobile = "";
    private String vcode = "";

    public V3_SmsValidateApi(Handler callback, Application application) {
        super(callback, application);
    }

    public void validate(String mobile,String vcode,int requestCode) {
        this.mobile = mobile;
        this.vcode = vcode;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        try {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject params = new JSONObject();
            params.put("mobile",mobile);
            params.put("vcode",vcode);
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this,params);
        } catch (Exception e) {
        }

    }


    /**
     *  解析JSON
     */
    private void parseJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int state = object.getInt("state");
            // Success and failure are not told apart here, so the receiver interprets the state.
            // If parsing fails, no message is sent at all.
            sendMessage(requestCode, state);
        } catch (Exception e) {
        }
    }


}
