/*
 * Asks the server to lock one coupon for a given park and car, and reports the outcome through the
 * handler. get stores the request code and coupon, fills the parameter map, and calls getData,
 * which posts the map signed; onSuccess then passes the reply to parseJson. get has to run before
 * getData, because getData reads the params map that get fills.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CouponInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 锁定优惠券
 */
public class NA_LockCouponApi extends BaseApi {

    private String METHOD_NAME = "coupon/lockcoupon";
    private Map<String, Object> params;
    private CouponInfo couponInfo;
    /**
     * Stored here so that the reply, which arrives later, can be tagged with the caller's code.
     */
    private int requestCode = 0;

    public NA_LockCouponApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode, CouponInfo couponInfo, String parkcode, String carno) {
        this.requestCode = requestCode;
        this.couponInfo = couponInfo;
        params = new HashMap<>();
        params.put("couponid", couponInfo.getCouponid());
        params.put("parkcode", parkcode);
        params.put("carno", carno);
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJson(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int state = object.getInt("state");
            if (state != 0) {
                sendMessageError(getStateDesc(state));
            } else {
                // On state 0 the same CouponInfo passed to get is sent back, so the caller knows
                // which coupon was locked.
                sendMessage(requestCode, couponInfo);
            }

        } catch (Exception e) {
            sendMessageError("操作失败");
        }
    }
}
