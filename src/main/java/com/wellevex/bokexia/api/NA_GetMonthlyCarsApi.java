/*
 * Lists the user's monthly-rent cars from Monthly/GetMonthlyCars. get stores the request code, and
 * getData posts a signed request with no body; onSuccess hands the reply to parseJSON. On state 0
 * the "result" array becomes a list of MonthlyCarInfo sent under requestCode. A non-zero state or
 * a JSON or Gson parse failure sends an error instead.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MonthlyCarInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取月租车辆列表
 */
public class NA_GetMonthlyCarsApi extends BaseApi {

    private String METHOD_NAME = "Monthly/GetMonthlyCars";

    private int requestCode;

    public NA_GetMonthlyCarsApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode){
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
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private void parseJSON(String json){

        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            if(state != 0){
                sendMessageError(getStateDesc(state));
                return;
            }
            Gson gson = new Gson();
            ArrayList<MonthlyCarInfo> monthlyCarInfos = gson.fromJson(jsonObject.getString("result"),new TypeToken<ArrayList<MonthlyCarInfo>>(){}.getType());
            // An empty array sends an empty list, not an error.
            sendMessage(requestCode,monthlyCarInfos);

        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON and JSON that does not fit MonthlyCarInfo both end with the same
            // fixed error text.
            sendMessageError("操作失败");
        }
    }
}
