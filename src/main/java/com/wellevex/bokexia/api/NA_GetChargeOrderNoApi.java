/*
 * Requests a recharge order number. getOrderNo stores the phone number, amount, description,
 * payment type and request code in fields, then getData posts them as a signed JSON body. The
 * reply goes through onSuccess to parseJson, which sends the "result" object on state 0 and an
 * error text for any other state. Each call overwrites the fields, so the body always reflects the
 * latest getOrderNo.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 获取充值订单号 </br>
 */
public class NA_GetChargeOrderNoApi extends BaseApi {

    private String METHOD_NAME = "orders/getChargeOrderNo";

    private String chargeusername;

    private String orderdesc;

    private int paymenttype;

    private String ordermoney;

    private int requestCode;

    public NA_GetChargeOrderNoApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * @param chargeusername 充值手机号
     * @param ordermoney     订单金额
     * @param orderdesc      充值描述
     * @param paymenttype    支付类型
     */
    public void getOrderNo(String chargeusername, String ordermoney, String orderdesc, int paymenttype, int requestCode) {
        this.chargeusername = chargeusername;
        this.orderdesc = orderdesc;
        this.paymenttype = paymenttype;
        this.ordermoney = ordermoney;
        this.requestCode = requestCode;
        // getData reads the fields just set, so they must be assigned before it runs.
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        super.onSuccess(json);
        parseJson(json.toString());
    }

    @Override
    public void getData() {
        super.getData();
        try {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject jo = new JSONObject();
            jo.put("chargeusername", chargeusername);
            jo.put("ordermoney", ordermoney);
            // paymenttype goes out as a JSON number, while ordermoney is sent as the string the
            // caller passed.
            jo.put("paymenttype", paymenttype);
            jo.put("orderdesc", orderdesc);
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, jo);

        } catch (Exception e) {
        }

    }

    private void parseJson(String json) {
        try {
            JSONObject resultJO = new JSONObject(json);
            int state = resultJO.getInt("state");

            if (state == 0) {
                JSONObject resObj = resultJO.getJSONObject("result");
                // The raw JSONObject is passed on, and the receiver reads the order fields from
                // it.
                sendMessage(requestCode, resObj);
            } else {
                sendMessageError(getStateDesc(state));
            }


        } catch (Exception e) {
        }

    }

}
