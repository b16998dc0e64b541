/*
 * Posts one key/value switch setting to AppConfig/SetSwitchInfo and reports the outcome through
 * the Handler given to BaseApi. A caller goes through update, which stores the key, the integer
 * value and the request code and then calls getData to send them as a signed JSON body. The reply
 * comes back through onSuccess, and parseJSON turns its "state" field into either a coded message
 * or an error message.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新配置信息
 */
public class NA_SetSwitchInfoApi extends BaseApi {
    private final String METHOD_NAME = "AppConfig/SetSwitchInfo";
    private int value;
    private String key ="";
    private int requestCode;

    public NA_SetSwitchInfoApi(Handler callback, Application application) {
        super(callback, application);
    }

    /**
     * `what` becomes the code of the success message. Each call overwrites the fields that a
     * pending reply will read.
     */
    public void update(String key,int value, int what) {
        this.value =value;
        this.key =key;
        this.requestCode = what;
        getData();
    }


    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            JSONObject obj = new JSONObject();
            obj.put("Key",key);
            obj.put("Value",value);
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, obj);
        } catch (Exception e) {
        }
    }

    private void parseJSON(String json) {
        try {
            JSONObject resultJson = new JSONObject(json);
            int state = resultJson.getInt("state");
            // On state 0 the value that was sent is echoed back under the request code; nothing
            // from the reply body is used.
            if (state == 0) {
                sendMessage(requestCode, value);
            } else {
                String errorDesc = "操作失败，请稍后再试";
                sendMessageError(errorDesc);
            }

        } catch (JSONException e) {
            AppLog.e(e.getMessage());
            sendMessageError("操作失败，请稍后再试");
        }
    }





}
