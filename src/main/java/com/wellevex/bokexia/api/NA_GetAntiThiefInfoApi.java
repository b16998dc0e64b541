/*
 * Fetches the anti-theft records from Antithief/RefreshAntiThiefInfo. The request code is fixed in
 * the constructor rather than passed per call, and the caller calls getData() directly, which
 * posts with no body. The reply reaches onSuccess() and parseJSON(). On state 0 the result is
 * turned into a list of AntiThiefInfo and sent under the stored code, and on other states a
 * description of the state is sent as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.AntiThiefInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车防盗信息查询
 */
public class NA_GetAntiThiefInfoApi extends BaseApi {

    private final String METHOD_NAME = "Antithief/RefreshAntiThiefInfo";
    private int requestCode;

    public NA_GetAntiThiefInfoApi(Handler handler, Application context, int requestCode) {
        super(handler, context);
        this.requestCode = requestCode;
    }

    @Override
    public void onSuccess(Object response) {

        parseJSON(response.toString());

    }

    @Override
    public void getData() {
        String url = getUrl();
        // This overload sends no JSON parameters.
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String response) {
        try {

            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            if (state == 0) {
                // result is read as a string and deserialised by Gson into an ArrayList of
                // AntiThiefInfo through a TypeToken, since a generic list type cannot be passed as
                // a plain class.
                ArrayList<AntiThiefInfo> list = new Gson().fromJson(json.getString("result"), new TypeToken<ArrayList<AntiThiefInfo>>() {
                }.getType());
                sendMessage(requestCode, list);
            } else {
                // Non-zero states are described by getStateDesc.
                sendMessageError(getStateDesc(state));
            }
        } catch (JSONException e) {
            // A missing state or result gives a generic failure text, and the exception is logged.
            sendMessageError("操作失败");
            AppLog.e(e);
        }
    }
}
