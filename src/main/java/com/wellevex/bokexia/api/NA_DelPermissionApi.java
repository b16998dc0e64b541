/*
 * Withdraws a mobile's authorization on a car through Car/DelAuthorization. delete() stores the
 * username, the plate and the request code, then getData() posts the plate and username as a
 * signed JSON body. The reply passes through onSuccess() into parseJSON(). Success sends the
 * request code with the removed username, and any non-zero state sends one fixed failure text
 * instead of a getStateDesc description.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**取消手机授权
 */
public class NA_DelPermissionApi extends BaseApi {

    private final String METHOD_NAME = "Car/DelAuthorization";
    private int requestCode;
    private String carno;
    private String username;

    public NA_DelPermissionApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * The username comes first here, while NA_AddPermissionApi.add takes the plate first.
     */
    public void delete(String username, String carno, int requestCode) {
        this.username = username;
        this.carno = carno;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {

        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        HashMap<String, Object> params = new HashMap<>();
        params.put("carno", carno);
        params.put("username", username);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            // The actual state value is not passed on, so every error code gives the same text.
            if(state != 0){
                sendMessageError("取消手机授权失败");
            }else{
                sendMessage(requestCode, username);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the handler gets no message.
            AppLog.e(e.getMessage());
        }
    }
}
