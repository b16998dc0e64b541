/*
 * Uploads a new head-photo value as the "head" field to user/updatehead and passes the server's
 * "result" string to the caller's Handler. update records the request code and the image string
 * and then calls getData. getData posts a signed JSON body built from a one-entry map. parseJSON
 * sends the result under that code on state 0 and a getStateDesc message for any other state.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 停车场用户信息更新
 */
public class NA_UpdateHeadPhotoApi extends BaseApi {

    private int requestCode;

    private String head;
    private String METHOD_NAME = "user/updatehead";

    public NA_UpdateHeadPhotoApi(Handler handler, Application context) {
        super(handler, context);
    }

    @Override
    public void onSuccess(Object data) {
        parseJSON(data.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        HashMap<String, Object> map = new HashMap<>();
        map.put("head", head);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
    }

    /**
     * 更新头像
     *
     * @param what
     * @param newImg
     */
    public void update(int what, String newImg) {

        this.requestCode = what;
        this.head = newImg;
        getData();
    }


    /**
     * 解析JSON
     */
    private void parseJSON(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int state = obj.getInt("state");
            // getString throws if "result" is missing. The catch then reports a failure even
            // though the state was 0.
            if (state == 0) {
                // 更新头像成功
                sendMessage(requestCode, obj.getString("result"));
            } else {
                sendMessageError(getStateDesc(state));
            }

        } catch (Exception e) {
            sendMessageError("更新失败");
            AppLog.e(e.getMessage());
        }
    }
}
