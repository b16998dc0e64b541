/*
 * Fetches the offline list from a fixed service URL. update stores the caller's request code and
 * starts the GET, with this object as the listener. On success the JSON array is parsed by Gson
 * into a List of MapVersionInfo. The list is then posted to the handler with what set to the
 * request code.
 */
package com.wellevex.bokexia.api;

import com.wellevex.bokexia.common.Constants;
import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取离线版本api
 */

public class GetOfflineListApi extends BaseApi {
    private int requestCode;
    /**
     * The URL is fixed when the object is created, from Constants.ServiceURL_MAP.
     */
    private String url = Constants.ServiceURL_MAP + "Service/GetOfflineList";

    public GetOfflineListApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void update(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }


    @Override
    public void onSuccess(Object result) {
        parseJson(result.toString());
    }

    @Override
    public void getData() {
        VolleyWrapper.getInstance(context).get(url, this);
    }


    /**
     * A TypeToken is needed so Gson knows the element type of the generic List. A parse failure is
     * only logged, so the handler gets no message in that case.
     */
    private void parseJson(String result) {
        try {
            List<MapVersionInfo> mapVersionInfo = new Gson().fromJson(result, new TypeToken<List<MapVersionInfo>>() {
            }.getType());
            sendMessage(requestCode, mapVersionInfo);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }
}
