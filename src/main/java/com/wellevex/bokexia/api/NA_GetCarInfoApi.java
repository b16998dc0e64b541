/*
 * Fetches a car's brand, colour and image for one plate from Car/GetCarInfo. get() stores the
 * plate and request code and calls getData(), which posts the plate under Carno. parseJSON()
 * builds a CarInfo from the reply and sends it straight to the handler under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CarInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetCarInfoApi extends BaseApi {

    private final String METHOD_NAME = "Car/GetCarInfo";
    /**
     * It starts empty, so a getData() call before get() posts an empty Carno.
     */
    private String carno = "";
    private int requestCode;

    public NA_GetCarInfoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(String carno, int requestCode) {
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
        JSONObject param = new JSONObject();
        String url = Constants.ServiceURL + METHOD_NAME;

        try {
            param.put("Carno", carno);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, param);
    }

    private void parseJSON(String response) {
        try {

            JSONObject json = new JSONObject(response);
            CarInfo carInfo = new CarInfo();
            // A non-zero state sends nothing to the handler.
            if (json.getInt("state") == 0) {
                JSONObject result = json.getJSONObject("result");
                // The plate comes from the stored field, not from the reply.
                carInfo.setCarno(carno);
                // Joining with "" turns any value into text, so a JSON null becomes the text
                // "null".
                carInfo.setCarBrand("" + result.get("carbrand"));
                carInfo.setColor("" + result.get("color"));
                carInfo.setImage(""+result.get("img"));

                Message msg = handler.obtainMessage();
                msg.obj = carInfo;
                msg.what = requestCode;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, including a missing field, is only logged.
            AppLog.e(e.getMessage());
        }
    }
}
