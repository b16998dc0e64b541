/*
 * Fetches the configuration list from AppConfig/GetConfigInfo, replaces the stored ConfigInfo rows
 * with it, and sends the list to the Handler. query sets the request code and calls getData, which
 * runs BaseApi's getData first and then makes a signed POST with no body. onSuccess likewise calls
 * the superclass before parsing. The account is read from App when the instance is created. Its
 * private key, parsed as an integer, goes into each ConfigInfo built from the reply.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.ConfigInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 获取各停车场基本配置信息
 */
public class V3_GetConfigInfoApi extends BaseApi {

    private String METHOD_NAME = "AppConfig/GetConfigInfo";
    private int requestCode;
    /**
     * parseJson needs this account to be non-null and its private key to be numeric. Otherwise the
     * whole response ends in the catch.
     */
    private Account account = App.getInstance().getAccount();
    public V3_GetConfigInfoApi(Handler callback, Application application) {
        super(callback, application);
    }

    public void query(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void getData() {
        super.getData();
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    @Override
    public void onSuccess(Object response) {
        super.onSuccess(response);
        parseJson(response.toString());
    }

    // 解析数据
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int state = object.getInt("state");
            if (state == 0) {
                JSONArray arrObj = object.getJSONArray("result");
                int size = arrObj.length();
                List<ConfigInfo> configLists = new ArrayList<>();
                // Every item is built before the stored rows are touched. A missing field or a
                // non-numeric private key therefore throws and leaves the table as it was.
                for (int i = 0; i < size; i++) {
                    JSONObject item = arrObj.getJSONObject(i);
                    // Integer.valueOf throws NumberFormatException for a key like "12a", and the
                    // catch reports the generic failure.
                    ConfigInfo config = new ConfigInfo(item.getString("class")
                            , item.getString("key")
                            , item.getString("value"), Integer.valueOf(account.getPrivatekey()));
                    configLists.add(config);
                }
                // 删除掉之前保存的所有数据
                DataSupport.deleteAll(ConfigInfo.class, "");
                DataSupport.saveAll(configLists);
                // A request code of 0 routes the list to sendMessageSuccess instead of a coded
                // message.
                if (requestCode != 0) {
                    sendMessage(requestCode, configLists);
                } else {
                    sendMessageSuccess(configLists);
                }

            } else {
                sendMessageError(getStateDesc(state));
            }

        } catch (Exception e) {
            e.printStackTrace();
            sendMessageError("操作失败");
        }
    }

}
