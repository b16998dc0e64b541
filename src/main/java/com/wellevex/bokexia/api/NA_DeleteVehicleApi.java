/*
 * Deletes a plate, and flag picks the route. Flag "1" posts to Car/DelCarno with only the plate,
 * and any other flag posts to Car/DelAuthorization with the plate and the logged-in account's
 * mobile. delete() sets the fields and calls getData(), which rebuilds the shared params map.
 * getUrl() repeats the same flag test. On state 0 the deleted plate is sent under the request
 * code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除车牌号码
 */
public class NA_DeleteVehicleApi extends BaseApi {

    private int requestCode;
    private String carNo;
    private String flag; //  1代表车主账号操作， 非1代表被授权额账号操作
    private String METHOD_NAME_OWNER = "Car/DelCarno";
    private String METHOD_NAME_OTHER = "Car/DelAuthorization";
    /**
     * An instance field, emptied at each call, so no key from an earlier call is sent again.
     */
    private HashMap<String, Object> params = new HashMap<String, Object>();

    public NA_DeleteVehicleApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * flag must not be null, because getData() and getUrl() both call flag.equals on it.
     */
    public void delete(String flag,String carNo,int requestCode) {
        this.flag = flag;
        this.carNo = carNo;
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
        // context must be the App subclass for this cast to work, and the account is read even on
        // the flag "1" path, which does not use it.
        Account user = ((App)context).getAccount();
        params.clear();
        if (flag.equals("1")) {
            params.put("carno", carNo);
        } else {
            params.put("carno", carNo);
            // For example, flag "0" with plate P sends carno P and username set to the account's
            // mobile.
            params.put("username", user.getMobile());
        }
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    public String getUrl() {
        if (flag.equals("1")) {
            return Constants.ServiceURL + METHOD_NAME_OWNER;
        }

        return Constants.ServiceURL + METHOD_NAME_OTHER;
    }

    private void parseJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            if (state!=0) {
                sendMessageError(getStateDesc(state));
            }else{
                // The plate from the request, not anything from the reply, is sent back.
                sendMessage(requestCode, carNo);
            }
        } catch (JSONException e) {
            AppLog.e(e.getMessage());
            // A reply that cannot be parsed is logged and then reported with a fixed delete-failed
            // text.
            sendMessageError("删除车牌号失败");
        }
    }
}
