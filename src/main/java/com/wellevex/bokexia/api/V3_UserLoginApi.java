/*
 * Logs a user in with a mobile number and an SMS code at user/login and delivers the resulting
 * Account to the Handler. login stores the credentials and the request code and calls getData.
 * getData posts them as form parameters through VolleyWrapper.post rather than as a signed JSON
 * body. On state 0, parseJson maps the "result" object to an Account with Gson and replaces its
 * private key with the value EncryptionUtil derives from it and the same number. Any other state
 * is looked up in stateDesc.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.EncryptionUtil;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录接口
 */
public class V3_UserLoginApi extends BaseApi {

    private String METHOD_NAME = "user/login";
    /**
     * username is sent as the "mobile" parameter and reused when the key is processed, so it must
     * be the number the login was made with.
     */
    private String username;
    private String randomCode;
    private int requestCode;

    public V3_UserLoginApi(Handler handler, Application application) {
        super(handler, application);
    }

    public void login(String username, String randomCode, int requestCode) {
        this.username = username;
        this.randomCode = randomCode;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJson(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", username);
        params.put("vcode", randomCode);
        VolleyWrapper.getInstance(context).post(url, this, params);
    }

    // 解析数据
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int state = object.getInt("state");
            if (state != 0) {
                sendMessageError(stateDesc.get(state));
            } else {
                JSONObject restObj = object.getJSONObject("result");
                Account account = new Gson().fromJson(restObj.toString(),new TypeToken<Account>(){}.getType());
                // The private key arrives encrypted with the mobile number.
                account.setPrivatekey(EncryptionUtil.getRealPrivateKey(account.getPrivatekey(), username));
                sendMessage(requestCode, account);
            }
        } catch (Exception e) {
            // Any exception, including a Gson or key-processing failure, is reported with the same
            // fixed message.
            sendMessageError("网络连接异常，请稍后再试");
            AppLog.e(e.getMessage());
        }
    }


}
