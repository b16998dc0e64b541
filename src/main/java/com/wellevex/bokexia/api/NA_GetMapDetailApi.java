/*
 * Fetches one park's details from the map service's GetMapDetail endpoint. get stores the request
 * code and builds a parameter map holding the park id and owner value as decimal strings, and
 * getData posts it signed; onSuccess passes the reply to parseJson. On state 0 the "result" object
 * is decoded into a generic map and sent under requestCode.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMapDetailApi extends BaseApi {

    private final String METHOD_NAME = "GetMapDetail";

    private Map<String, String> param;

    private int requestCode;

    public NA_GetMapDetailApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * 获取停车场详细信息
     *
     * @param parkOwner 是否是公共停车场
     */
    public void get(int requestCode, int parkId, int parkOwner) {
        this.requestCode = requestCode;
        param = new HashMap<>();
        // Both values are sent as strings, so park id 42 becomes "42" rather than a JSON number.
        param.put("parkid", Integer.toString(parkId));
        param.put("parkowner", Integer.toString(parkOwner));
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        parseJson(json.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL_MAP + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(param));
    }

    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            if (state != 0) {
                sendMessageError("获取失败");
                return;
            }
            Gson gson = new Gson();
            // Decoding into HashMap<String, Object> makes Gson return JSON numbers as Double, so
            // the receiver reads 3 as 3.0.
            Map<String, Object> resultMap = gson.fromJson(jsonObject.getString("result"), new TypeToken<HashMap<String, Object>>() {
            }.getType());
            sendMessage(requestCode, resultMap);
        } catch (JSONException e) {
            // A JSON parse failure is only printed, and no message reaches the handler.
            e.printStackTrace();
        }
    }

}
