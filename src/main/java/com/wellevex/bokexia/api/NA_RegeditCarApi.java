/*
 * Registers a car by plate number, brand, model and color. regeditCar stores the four values and
 * calls getData, which posts them signed under lower-case names; onSuccess feeds the reply to
 * parseJSON. Replies use fixed what codes instead of a caller's request code: 3 with the server's
 * "msg" on success, and an empty message 4, after an error text, when the plate is already bound.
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

public class NA_RegeditCarApi extends BaseApi {

    private final String METHOD_NAME = "Car/RegeditCar";

    private String carno;
    private String carbrand;
    private String carmodel;
    private String color;

    public NA_RegeditCarApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * Note the argument order: color comes before carmodel here.
     */
    public void regeditCar(String carno, String carbrand, String color, String carmodel) {
        this.carno = carno;
        this.carbrand = carbrand;
        this.color = color;
        this.carmodel = carmodel;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = getUrl();
        HashMap<String, Object> params = new HashMap<>();
        params.put("carno", carno);
        params.put("carbrand", carbrand);
        params.put("carmodel", carmodel);
        params.put("color", color);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int state = jsonObject.getInt("state");

            // 车牌已被绑定
            if (state == -1104002) {
                sendMessageError("车牌已被绑定");
                // The error text and this empty message 4 are both sent, so the handler sees two
                // messages for this one case.
                sendEmptyMessge(4);
            } else if (state != 0) {
                // Other failures show the server's own "desc" text rather than getStateDesc. A
                // reply without "desc" throws and ends in the "添加车牌失败" text below.
                sendMessageError(jsonObject.getString("desc"));
            } else {
                String msg = jsonObject.getJSONObject("result").getString("msg");
                sendMessage(3, msg);
            }
        } catch (JSONException e) {
            AppLog.e(e.getMessage());
            sendMessageError("添加车牌失败");
        }

    }

}
