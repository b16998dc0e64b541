/*
 * Confirms an order by its number through the orders/confrimorderno service. confirm() keeps the
 * request code and order number, and getData() posts the number as a signed JSON body under
 * OrderNo. onSuccess() passes the reply to the superclass and then to parseJSON(). State 0 is sent
 * under the request code with an order-paid text, and other states are described by getStateDesc
 * and sent as errors.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_ConfirmOrderNoApi extends BaseApi {

    private final String METHOD_NAME = "orders/confrimorderno";
    private int requestCode;
    private String orderNo;

    public NA_ConfirmOrderNoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void confirm(int requestCode, String orderNo) {
        this.requestCode = requestCode;
        this.orderNo = orderNo;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        // The superclass sees the response before this class parses it.
        super.onSuccess(response);
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        try {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject param = new JSONObject();
            param.put("OrderNo", orderNo);

            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, param);
        } catch (Exception e) {

        }
        // super.getData() runs after the post, even when building the body threw.
        super.getData();
    }

    private void parseJSON(String response) {
        try {
            // Parse failures fall into an empty catch, so no message is sent.
            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            if (state == 0) {
                sendMessage(requestCode, "订单已支付");
            } else {
                sendMessageError(getStateDesc(state));
            }
        } catch (Exception e) {

        }
    }
}
