/*
 * Fetches a description text for a given type from coupon/Description and posts it to the handler.
 * get builds a one-entry parameter map keyed "Type", with a capital T, and getData sends it
 * signed; onSuccess hands the reply to parseJson.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取功能简介 </br>
 *
 */
public class NA_GetCouponDescriptionApi extends BaseApi {

    private String METHOD_NAME = "coupon/Description";

    private int requestCode = 0;

    private HashMap<String,Object> params;

    public NA_GetCouponDescriptionApi(Handler handler, Application context){
        super(handler, context);
    }

    public void get(int requestCode, int type) {
        this.requestCode = requestCode;
        params = new HashMap<>();
        params.put("Type",type);
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        parseJson(json.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
    }

    private void parseJson(String json){
        try {
            JSONObject resultJO = new JSONObject(json);
            int state = resultJO.getInt("state");
            // A non-zero state returns without any message, so the caller hears nothing back.
            if(state != 0){
                return;
            }
            String result = resultJO.getString("result");
            // An empty result string also sends nothing; only non-empty text reaches the handler,
            // as the message obj under requestCode.
            if (!TextUtils.isEmpty(result)){
                handler.obtainMessage(requestCode, resultJO.getString("result")).sendToTarget();
            }

        } catch (Exception e) {
            AppLog.e(e.getMessage());
        }

    }

}
