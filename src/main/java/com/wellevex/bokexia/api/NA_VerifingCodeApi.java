/*
 * Turns the verifying code of an anti-theft record on or off for one car number and returns the
 * refreshed record to the Handler. The constructor fixes the car number, the enable/disable type
 * and a position, so each instance is tied to one car. getData picks the endpoint from the type
 * and posts {"carno": ...} signed. On state 0, parseJSON copies the "result" object into an
 * AntiThiefInfo and sends it straight through the handler with what = 1 and arg1 = position,
 * without going through sendMessage. Any other state goes to sendMessageError.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.AntiThiefInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_VerifingCodeApi extends BaseApi {

    private final String METHOD_NAME_ENABLE = "Antithief/EnableVerifingCode";
    private final String METHOD_NAME_DISABLE = "Antithief/DisableVerifingCode";
    public static int TYPE_ENABLE = 1;
    public static int TYPE_DISABLE = 2;
    private String carNo;
    private int type;
    /**
     * position plays no part in the request; it is carried unchanged into arg1 of the success
     * message.
     */
    private int position;

    public NA_VerifingCodeApi(Handler handler, Application application, String carNo, int type, int position) {
        super(handler, application);
        this.carNo = carNo;
        this.type = type;

        this.position = position;
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        // Any type other than TYPE_ENABLE, not just TYPE_DISABLE, selects the disable endpoint.
        String url = Constants.ServiceURL + (type == TYPE_ENABLE ? METHOD_NAME_ENABLE : METHOD_NAME_DISABLE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("carno", carNo);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
    }

    private void parseJSON(String json) {
        try {
            JSONObject resultJson = new JSONObject(json);
            int state = resultJson.getInt("state");
            if (state != 0) {
                String errorDesc = getStateDesc(state);
                sendMessageError(errorDesc);
            } else {
                JSONObject object = resultJson.getJSONObject("result");
                AntiThiefInfo info = new AntiThiefInfo();
                // optInt and optString do not throw on missing fields. Only a missing "result"
                // object or "state" raises JSONException here.
                info.setAntithiefstatus(object.optInt("status"));
                info.setParkcode(object.optString("parkcode"));
                info.setCarno(object.optString("carno"));
                info.setEntrancetime(object.optString("entrancetime"));
                info.setVerifyingcode(object.optString("verifyingcode"));
                Message msg = handler.obtainMessage(1);
                msg.arg1 = position;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            AppLog.e(e.getMessage());
            // On a parse failure the raw exception message is what reaches the error handler.
            sendMessageError(e.getMessage());
        }
    }
}
