/*
 * Fetches monthly-rent detail either for a sale id or, through getRenewDetail, for renewing a
 * given car. Both entry points build params and call getData, which posts them signed to
 * ServiceURL plus METHOD_NAME. getRenewDetail rewrites METHOD_NAME, so from then on every request
 * on this instance goes to payment/GetMoneyForMonthlyRenew, including later get calls. Replies are
 * decoded into MonthlyTimeDetailInfo.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.model.MonthlyTimeDetailInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMonthlyTimeDetailApi extends BaseApi {

    private String METHOD_NAME = "Monthly/GetMonthlyTimeDetail";

    private HashMap<String,Object> params;

    public NA_GetMonthlyTimeDetailApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(String saleId){
        params = new HashMap<>();
        params.put("saleid",saleId);
        getData();
    }

    public void getRenewDetail(MonthlyCarInfo carInfo){
        METHOD_NAME = "payment/GetMoneyForMonthlyRenew";
        params = new HashMap<>();
        params.put("parkcode",carInfo.getParkcode());
        params.put("carno",carInfo.getCarno());
        params.put("tilldate",carInfo.getTilldate());
        // The renewal is always priced for exactly one month.
        params.put("renewalmonths",1);
        params.put("saleid",carInfo.getSaleid());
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
                MonthlyTimeDetailInfo detailInfo = new Gson().fromJson(jsonObject.getString("result"),MonthlyTimeDetailInfo.class);
                // Success is always sent with what code 1, because this class takes no request
                // code.
                sendMessage(1,detailInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            sendMessageError("操作失败");
        }
    }
}
