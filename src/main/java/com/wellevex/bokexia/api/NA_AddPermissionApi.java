/*
 * Grants a mobile number authorization on a car plate through the Car/AddAuthorization service.
 * add() stores the plate, the mobile and the request code in fields, then calls getData(), which
 * posts them as a signed JSON body. The reply arrives at onSuccess() and goes to parseJSON(). The
 * callback reads the same fields, so a second add() on this instance before the first reply
 * arrives changes the mobile that reply is reported with.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_AddPermissionApi extends BaseApi {

    private final String METHOD_NAME = "Car/AddAuthorization";
    private String carno;
    private String mobile;
    private int requestCode;

    public NA_AddPermissionApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void add(String carno, String mobile, int requestCode) {
        this.carno = carno;
        this.mobile = mobile;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = getUrl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("carno", carno);
        // The mobile is sent under the key username, not mobile.
        params.put("username", mobile);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws JSONException if state is missing or not a number, and that lands in
            // the catch below.
            int state = json.getInt("state");
            // On state 0 the handler gets a message whose what is the caller's request code and
            // whose obj is the granted mobile.
            if (state == 0) {
                Message message = handler.obtainMessage();
                message.what = requestCode;
                message.obj = mobile;
                handler.sendMessage(message);
            } else {
                // Any other state is turned into text by getStateDesc and passed to
                // sendMessageError.
                sendMessageError(getStateDesc(state));
            }
        } catch (JSONException e) {
            // A reply that is not JSON or has no state gets a fixed failure text, and the
            // exception is logged.
            sendMessageError("授权失败");
            AppLog.e(e);
        }
    }
}
