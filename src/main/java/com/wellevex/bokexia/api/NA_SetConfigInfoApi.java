/*
 * Saves one configuration value on the server. setConfigInfo stores the class name, key, value and
 * request code, then calls getData, which posts them signed as "classname", "Key" and "Value";
 * onSuccess hands the reply to parseJSON. On state 0 the value that was sent is returned to the
 * caller with the request code. Other states send their description as an error, and a parse
 * failure sends the exception's message.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

public class NA_SetConfigInfoApi extends BaseApi {

    private final String METHOD_NAME = "AppConfig/SetConfigInfo";

    private String className;
    private String key;
    private String value;
    private int requestCode;

    public NA_SetConfigInfoApi(Handler handler, Application context) {
        super(handler, context);
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    /**
     * @param className    值类别
     * @param key          值key
     * @param value        值内容
     * @param requestCode
     */
    public void setConfigInfo(String className, String key, String value, int requestCode) {
        this.className = className;
        this.key = key;
        this.value = value;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        HashMap<String, Object> params = new HashMap<>();
        params.put("classname", className);
        // The keys are sent exactly as spelled here: "Key" and "Value" are capitalized, while
        // "classname" is not.
        params.put("Key", key);
        params.put("Value", value);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int state = jsonObject.getInt("state");

            if (state != 0) {
                sendMessageError(getStateDesc(state));
            } else {
                sendMessage(requestCode, value);
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage());
            // Unlike the other calls, which send a fixed failure text, this sends the raw
            // exception message, so the text shown depends on what failed.
            sendMessageError(e.getMessage());
        }
    }
}
