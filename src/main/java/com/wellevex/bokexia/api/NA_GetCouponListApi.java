/*
 * Loads the coupons usable for a car at a park from coupon/couponscanpay. get stores the request
 * code and a map of parkcode and carno, then getData posts that map as a signed JSON body. The
 * reply passes through onSuccess to parseJson, which uses Gson to turn the "result" array into
 * CouponInfo objects.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 获取红包列表 </br>
 *
 */
public class NA_GetCouponListApi extends BaseApi {

    private String METHOD_NAME = "coupon/couponscanpay";

    private int requestCode = 0;

    private HashMap<String,Object> params;

    public NA_GetCouponListApi(Handler handler, Application context){
        super(handler, context);
    }

    public void get(int requestCode,String parkcode,String carno) {
        this.requestCode = requestCode;
        params = new HashMap<>();
        params.put("parkcode",parkcode);
        params.put("carno",carno);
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
            // A non-zero state sends no message at all, not even an error.
            if(state != 0){
                return;
            }
            ArrayList<CouponInfo> couponInfoArrayList = new Gson().fromJson(resultJO.getString("result"),new TypeToken<ArrayList<CouponInfo>>(){}.getType());
            // An empty list is dropped too, so the handler only gets a message when at least one
            // coupon came back; for example, result "[]" yields no message.
            if (couponInfoArrayList.size()>0){
                handler.obtainMessage(requestCode,couponInfoArrayList).sendToTarget();
            }

        } catch (Exception e) {
            // Parse errors are only logged, and the caller gets no message.
            AppLog.e(e.getMessage());
        }

    }

}
