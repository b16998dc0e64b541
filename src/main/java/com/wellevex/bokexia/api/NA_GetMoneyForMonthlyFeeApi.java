/*
 * Asks payment/getMoneyForMonthlyFee for the amount of a monthly-rent renewal. The caller builds
 * the whole parameter map and passes it to get, which keeps it together with the request code;
 * getData turns it into the signed JSON body. parseJSON decodes a state-0 "result" into a
 * MonthFeeInfo sent under requestCode and reports every other outcome as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MonthFeeInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取月租续费金额
 */
public class NA_GetMoneyForMonthlyFeeApi extends BaseApi {

    private String METHOD_NAME = "payment/getMoneyForMonthlyFee";

    private HashMap<String,Object> params;

    private int requestCode;

    public NA_GetMoneyForMonthlyFeeApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * 获取月租订单金额
     * @param params
     * @param requestCode
     */
    public void get(HashMap<String,Object> params,int requestCode){
        // The keys and values are whatever the caller put in; this class adds none.
        this.params = params;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object json) {
        parseJSON(json.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this,new JSONObject(params));
    }

    private void parseJSON(String json){

        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            if(state != 0){
                // A non-zero state is reported with the text getStateDesc returns for it.
                sendMessageError(getStateDesc(state));
            } else {
                MonthFeeInfo monthFeeInfo = new Gson().fromJson(jsonObject.getString("result"),MonthFeeInfo.class);
                sendMessage(requestCode,monthFeeInfo);
            }

        } catch (Exception e) {
            // On any exception, the exception's own message becomes the error text.
            AppLog.e(e.getMessage());
            sendMessageError(e.getMessage());
        }
    }
}
