/*
 * Loads the user's park locks, preferring the server and falling back to a local LitePal cache.
 * getLocks checks connectivity first: when offline it answers at once from the stored LockerInfo
 * rows, and when online it calls getData, which makes a signed post with no body. On a state-0
 * reply, parseJson replaces all stored LockerInfo rows with the new list and sends it. A non-zero
 * state, or an exception while parsing, sends the cached list instead, under the same request
 * code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NA_ParkLockGetParkLockInfosApi extends BaseApi {
    private final String METHOD_NAME = "ParkLock/GetParkLockInfos";
    private int requestCode;

    public NA_ParkLockGetParkLockInfosApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void getLocks(int requestCode) {
        this.requestCode = requestCode;
        // When offline no request is made, so the reply is whatever the last successful fetch
        // saved.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            sendMessage(requestCode, getLocalList());
        } else {
            getData();
        }
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    @Override
    public void onSuccess(Object response) {
        parseJson(response.toString());
    }

    private void parseJson(String data) {

        try {
            JSONObject object = new JSONObject(data);
            int state = object.getInt("state");
            if (state == 0) {
                JSONArray array = object.getJSONArray("result");
                Gson gson = new Gson();
                List<LockerInfo> lockers = gson.fromJson(array.toString(),
                        new TypeToken<List<LockerInfo>>() {
                        }.getType());
                // Old rows are deleted before the save, so an empty server list empties the cache
                // as well, and a later offline call then returns an empty list.
                DataSupport.deleteAll(LockerInfo.class);
                //保存所有锁
                if(lockers!=null&&lockers.size()!=0){
                    DataSupport.saveAll(lockers);
                }
                sendMessage(requestCode, lockers);
            } else {
                sendMessage(requestCode, getLocalList());
            }
        } catch (Exception e) {
            sendMessage(requestCode, getLocalList());
        }
    }

    /**
     * Copies the stored rows into a new ArrayList, so the caller receives its own list and not the
     * one LitePal returned.
     */
    private List<LockerInfo> getLocalList() {
        List<LockerInfo> list=new ArrayList<LockerInfo>();
        list.addAll(DataSupport.findAll(LockerInfo.class));
        return list;
    }
}
