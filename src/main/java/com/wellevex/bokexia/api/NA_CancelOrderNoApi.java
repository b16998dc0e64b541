/*
 * Cancels an order by its number through the orders/cancelOrderNo service. cancel() keeps the
 * request code and order number in fields, and getData() posts the number as a signed JSON body
 * under the key OrderNo. onSuccess() hands the reply to the superclass and then to parseJSON().
 * State 0 is sent under the caller's request code with an order-cancelled text, and other states
 * go through getStateDesc to sendMessageError.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

public class NA_CancelOrderNoApi extends BaseApi {

    private final String METHOD_NAME = "orders/cancelOrderNo";
    private int requestCode;
    private String orderNo;

    public NA_CancelOrderNoApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void cancel(int requestCode, String orderNo) {
        this.requestCode = requestCode;
        this.orderNo = orderNo;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        // The superclass handler runs first, and then this class parses the same response.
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
        // super.getData() runs after the post, whether or not building the body threw.
        super.getData();
    }

    private void parseJSON(String response) {
        try {

            // If parsing throws, the catch is empty, so the caller gets no message.
            JSONObject json = new JSONObject(response);
            int state = json.getInt("state");
            if (state == 0) {
                sendMessage(requestCode, "订单已取消");
            } else {
                sendMessageError(getStateDesc(state));
            }
        } catch (Exception e) {

        }
    }
}
