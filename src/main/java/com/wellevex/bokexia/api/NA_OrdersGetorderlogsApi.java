/*
 * Fetches one page of consumption records from the server. getRecordS stores the cache type,
 * starting order number, page size and request code, then calls getData, which posts them signed
 * as "type", "startOrderNo" and "take". The reply reaches parseJSON through onSuccess. On state 0
 * the "result" text is turned by Gson into a list of RecordForConsumptionModel and sent with the
 * request code; any other state, or a parse failure, is sent as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.RecordForConsumptionModel;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description: 分页获取消费记录
 */
public class NA_OrdersGetorderlogsApi extends BaseApi {
    private final String METHOD_NAME = "orders/getorderlogs";
    private String cachetype;
    /**
     * The page starts from this order number, and pagesize is sent as "take", the number of
     * records to return.
     */
    private String startorderno;//起始订单编号
    private String pagesize;
    private int requestCode=0;
    public NA_OrdersGetorderlogsApi(Handler handler, Application context) {
        super(handler, context);
    }
    public void getRecordS(String cachetype, String startorderno, String pagesize, int requestCode){
        this.cachetype = cachetype;
        this.startorderno = startorderno;
        this.pagesize = pagesize;
        this.requestCode = requestCode;
        getData();
    }
    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            JSONObject object = new JSONObject();
            object.put("type",cachetype);
            object.put("startOrderNo",startorderno);
            object.put("take",pagesize);
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);

        } catch (Exception e) {
        }

    }
    private void parseJSON(String jsonStr){
        try {
            JSONObject object = new JSONObject(jsonStr);
            int state = object.getInt("state");
            if (state==0){
                Gson gson = new Gson();
                // Gson maps the "result" text to the list type given by the TypeToken; a shape
                // that does not fit throws and ends in the catch below, which logs it and sends
                // "操作失败".
                ArrayList<RecordForConsumptionModel> recordList = gson.fromJson(object.getString("result"),
                        new TypeToken<ArrayList<RecordForConsumptionModel>>() {}.getType());
                sendMessage(requestCode,recordList);
            }else{
                sendMessageError(getStateDesc(state));
            }
        }catch (Exception e){
            AppLog.e(e.getMessage());
            sendMessageError("操作失败");
        }
    }

}
