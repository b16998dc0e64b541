/*
 * Fetches the user's plate numbers from the Car/GetCarnos endpoint and hands them to the handler
 * under the request code given at construction. getData posts a signed request with no body, and
 * onSuccess passes the reply text to parseJSON, which splits the ampersand-joined "ownerno" and
 * "carno" strings of "result". Calling getOwner switches parsing to a plain list of owner plates;
 * otherwise owner plates and other plates are merged into flagged maps. The getOwner flag is never
 * cleared, so once it is set, every later reply on this instance is parsed the owner-only way.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 获取车牌api</br>
 *
 */
public class NA_GetCarnosApi extends BaseApi {

    private String METHOD_NAME = "Car/GetCarnos";

    /**
     * Fixed for the life of the instance; every success message this class sends carries it as its
     * what code.
     */
    private int requestCode;

    private boolean getOwner;

    public NA_GetCarnosApi(Handler handler, Application context, int requestCode) {
        super(handler, context);
        this.requestCode = requestCode;
    }

    @Override
    public void onSuccess(Object json) {
        parseJSON(json.toString());
    }

    @Override
    public void getData() {
        String url = getUrl();
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }


    public void getOwner() {
        getOwner = true;
        getData();
    }

    private String getUrl() {
        return Constants.ServiceURL + METHOD_NAME;
    }

    private void parseJSON(String json) {
        try {
            JSONObject jObject = new JSONObject(json);
            JSONObject resultObject = jObject.getJSONObject("result");

            // ownerno is read in both branches. A value such as "&A&B" splits into "", "A" and
            // "B", and the empty entry is what the filters drop; split already discards trailing
            // empty strings.
            String[] ownernos = resultObject.get("ownerno").toString().split("&");

            // Both branches leave the empty entries out.
            if (getOwner) {
                List<String> carnoList = new ArrayList<>();
                Collections.addAll(carnoList, ownernos);
                carnoList.removeAll(Collections.singleton(""));
                // In this branch the handler gets plain plate strings, not maps.
                sendMessage(requestCode, carnoList);
            }
            else {
                String[] carnos = resultObject.get("carno").toString().split("&");

                ArrayList<HashMap<String, Object>> carnoList = new ArrayList<HashMap<String, Object>>();
                // Owner plates come first with flag "1", then the other plates with flag "0", each
                // in a map keyed "tvvechicle". For example, ownerno "A" and carno "B&C" give [A/1,
                // B/0, C/0].
                for (int i = 0; i < ownernos.length; i++) {
                    if (!TextUtils.isEmpty(ownernos[i])) {
                        HashMap<String, Object> carnosMap1 = new HashMap<>();
                        carnosMap1.put("tvvechicle", ownernos[i]);
                        carnosMap1.put("flag", "1");
                        carnoList.add(carnosMap1);
                    }
                }

                for (int j = 0; j < carnos.length; j++) {
                    if (!TextUtils.isEmpty(carnos[j])) {
                        HashMap<String, Object> carnosMap2 = new HashMap<>();
                        carnosMap2.put("tvvechicle", carnos[j]);
                        carnosMap2.put("flag", "0");
                        carnoList.add(carnosMap2);
                    }
                }

                Message message = handler.obtainMessage();
                message.what = requestCode;
                message.obj = carnoList;
                handler.sendMessage(message);
            }

        } catch (Exception e) {
            // Any parse failure, including a missing result, ownerno or carno key, reports an
            // error instead of a list.
            sendMessageError("车牌获取失败");
            AppLog.e(e.getMessage());
        }
    }

}
