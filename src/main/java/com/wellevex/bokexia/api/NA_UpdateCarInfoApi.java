/*
 * Sends a CarInfo to Car/UpdateCar and hands the same object back through the Handler. update
 * stores the request code and the car and then calls getData. getData serializes the car with Gson
 * and posts the result as a signed JSON body. parseJSON reads the reply's "state" and maps any
 * nonzero value through getStateDesc.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CarInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息更新
 */
public class NA_UpdateCarInfoApi extends BaseApi {

    private int requestCode;

    private String METHOD_NAME = "Car/UpdateCar";

    private CarInfo carInfo;

    public NA_UpdateCarInfoApi(Handler handler, Application context) {
        super(handler, context);
    }

    @Override
    public void onSuccess(Object data) {
        parseJSON(data.toString());
    }

    @Override
    public void getData() {

        String url = getUrl();

        try {
            // The Gson output is reparsed into a JSONObject, so the body's keys are the CarInfo
            // field names as Gson writes them.
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(new Gson().toJson(carInfo)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    /**
     * 更新信息
     *
     * @param what
     * @param carInfo
     */
    public void update(int what, CarInfo carInfo) {

        this.requestCode = what;
        this.carInfo = carInfo;
        getData();
    }


    /**
     * 解析JSON
     */
    private void parseJSON(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int state = obj.getInt("state");
            // On state 0 the reply's "result" is read with optString, which does not throw when
            // the key is absent. It is stored as the car's image before the same CarInfo object is
            // sent under the request code.
            if (state == 0) {
                // 更新成功
                carInfo.setImage(obj.optString("result"));
                sendMessage(requestCode, carInfo);
            } else {
                sendMessageError(getStateDesc(state));
            }

        } catch (Exception e) {
            // Any exception here reports the same fixed message, not only a JSONException.
            sendMessageError("信息更新失败");
            AppLog.e(e.getMessage());
        }
    }
}
