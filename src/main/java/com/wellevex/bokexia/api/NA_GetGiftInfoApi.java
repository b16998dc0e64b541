/*
 * Claims or gives a coupon through coupon/get and records locally which kind was claimed. Each get
 * overload ends in the four-argument form, which stores the request code and type and builds the
 * parameter map that getData posts. parseJson turns a successful "result" into a GiftInfo sent
 * under requestCode, while failures of any kind go out under GIFT_ERROR instead. The type read in
 * parseJson is whatever the latest get call stored.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 赠送和领取红包 </br>
 */
public class NA_GetGiftInfoApi extends BaseApi {

    private String METHOD_NAME = "coupon/get";

    /**
     * Message code for every failure, kept apart from the caller's request codes; the message obj
     * is the error text.
     */
    public static final int GIFT_ERROR = -11;

    private int requestCode = 0;

    private Map<String, Object> params;

    private int type = 0;

    public NA_GetGiftInfoApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * An empty orderNo and zero money are the defaults that the four-argument form leaves out of
     * the request.
     */
    public void get(int requestCode, int type) {
        get(requestCode, type, "", 0);
    }

    public void get(int requestCode, int type, String orderNo) {
        get(requestCode, type, orderNo, 0);
    }

    public void get(int requestCode, int type, String orderNo, double money) {
        this.requestCode = requestCode;
        params = new HashMap<>();
        this.type = type;
        params.put("type", type);
        // orderNo is sent only when non-empty and money only when above zero, so get(code, 4, "",
        // 0) posts just type 4.
        if (!TextUtils.isEmpty(orderNo)) {
            params.put("orderNo", orderNo);
        }
        if (money > 0) {
            params.put("money", money);
        }
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        parseJson(json.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJson(String json) {
        try {
            JSONObject resultJO = new JSONObject(json);
            int state = resultJO.getInt("state");
            if (state == 0) {
                GiftInfo giftInfo = new Gson().fromJson(resultJO.getString("result"), GiftInfo.class);
                handler.obtainMessage(requestCode, giftInfo).sendToTarget();
                // 记录已领取的红包类型
                switch (type) {
                    // Only types 1, 2 and 4 leave a mark in LocalStorage, and any other type, such
                    // as 3, records nothing. The handler message has already been sent before this
                    // is written.
                    case 1:
                        LocalStorage.setCouponType(context, "coupon_new", 1);
                        LocalStorage.setCouponAccount(context, 1);
                        break;
                    case 2:
                        LocalStorage.setCouponType(context, "coupon_search", 1);
                        LocalStorage.setCouponAccount(context, 1);
                        break;
                    case 4:
                        LocalStorage.setCouponType(context, "coupon_recharge", 1);
                        LocalStorage.setCouponAccount(context, 1);
                        break;
                }
            } else {
                handler.obtainMessage(GIFT_ERROR, getStateDesc(state)).sendToTarget();
            }

        } catch (Exception e) {
            // Exception messages from either JSON or Gson parsing are sent as the error text.
            handler.obtainMessage(GIFT_ERROR, e.getMessage()).sendToTarget();
        }

    }

}
