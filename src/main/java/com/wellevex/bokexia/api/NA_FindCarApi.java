/*
 * Files a car-recovery request with Car/FindCar. find() stores the request code, plate, image,
 * mobile and vcode, then calls getData(), which posts them as a signed JSON body. The reply passes
 * from onSuccess() to parseJSON(). There, state 0 and one specific error state are both treated as
 * accepted, and every other state is reported as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆寻回
 */
public class NA_FindCarApi extends BaseApi {

    /**
     * Reports a car for recovery, with its plate, an image string, and the mobile with the SMS
     * code sent to it.
     */
    private final String METHOD_NAME = "Car/FindCar";
    private int requestCode;
    private String carno;
    private String image;
    private String mobile;
    private String vcode;


    public NA_FindCarApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void find(int requestCode, String carno, String image, String mobile, String vcode) {
        this.requestCode = requestCode;
        this.carno = carno;
        this.image = image;
        this.mobile = mobile;
        this.vcode = vcode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {

        parseJSON(response.toString());

    }

    @Override
    public void getData() {
        String url = getUrl();
        HashMap<String, Object> map = new HashMap<>();
        // These keys start with a capital letter (Carno, Image, Mobile, Vcode), unlike the
        // lower-case carno used by the authorization calls.
        map.put("Carno", carno);
        map.put("Image", image);
        map.put("Mobile", mobile);
        map.put("Vcode", vcode);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(map));
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String response) {
        try {

            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            // State 0 and state -1104003 take the same path, and both send the request code with
            // the text getStateDesc gives for -1104003, so the caller cannot tell them apart.
            if (state ==0 ||state == -1104003) {
                sendMessage(requestCode, getStateDesc(-1104003));
            } else {
                // Every other state is reported with its own description.
                sendMessageError(getStateDesc(state));
            }
        } catch (JSONException e) {
            AppLog.e(e.getMessage());
            // A reply that fails to parse is logged and reported with a generic failure text.
            sendMessageError("操作失败");
        }
    }
}
