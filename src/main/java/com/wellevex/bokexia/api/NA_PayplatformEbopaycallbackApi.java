/*
 * Reports a finished payment to the server by order number. pay stores the request code and order
 * number and calls getData, which posts "orderno" signed and then also runs BaseApi's getData.
 * onSuccess likewise runs BaseApi's onSuccess before parseJSON. State 0 sends a fixed success text
 * with the request code, any other state sends its description as an error, and an unreadable
 * reply sends a fixed failure text.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * Description: 支付成功的回调
 */
public class NA_PayplatformEbopaycallbackApi  extends BaseApi{
    private final String METHOD_NAME = "payplatform/ebopaycallback";
    private  String orderNo;
    private int requestCode=0;
    public NA_PayplatformEbopaycallbackApi(Handler handler, Application context) {
        super(handler, context);
    }
    /**
     * The order number has to be set here before getData builds the body from it.
     */
    public void pay(int requestCode,String orderno){
        this.requestCode = requestCode;
        this.orderNo = orderno;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
    try {
        String url = Constants.ServiceURL + METHOD_NAME;
        JSONObject object = new JSONObject();
        object.put("orderno", orderNo);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);

    } catch (Exception e) {

    }
        super.getData();
    }
    private void parseJSON(String jsonStr){
        try{
            JSONObject jsonObject = new JSONObject(jsonStr);
            int state=jsonObject.getInt("state");
            if(state==0){
                sendMessage(requestCode,"支付成功");
            }else{
                sendMessageError(getStateDesc(state));
            }
        }catch (Exception e){
            sendMessageError("支付失败");
        }
    }
}
