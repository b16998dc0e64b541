/*
 * Requests the offline map version for one park. get stores the park code and the caller's request
 * code, then calls getData. getData builds a GET URL with the URL-encoded park code and hands this
 * object to VolleyWrapper as the listener. On success the raw response text is posted to the
 * handler under the request code. Failures follow BaseApi.onError.
 */
package com.wellevex.bokexia.api;

import com.wellevex.bokexia.common.Constants;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.net.URLEncoder;

/**
 * 获取离线数据版本类
 */

public class GetMapVersionApi extends BaseApi {
    private int requestCode;
    private String parkCode;
    private final String METHOD_NAME = "GetOfflineMapVersion";

    public GetMapVersionApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * Call this instead of getData directly, because getData reads the parkCode set here. A null
     * parkCode makes the encode fail; that failure is logged and the request is still sent with an
     * empty URL.
     */
    public void get(String parkCode, int requestCode) {
        this.parkCode = parkCode;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {

        String url = "";
        try {
            url = Constants.ServiceURL_MAP + "Service/" + METHOD_NAME +
                    "?parkCode=" + URLEncoder.encode(parkCode, "utf-8");
        } catch (Exception e) {
            AppLog.e(e.getMessage());
        }
        VolleyWrapper.getInstance(context).get(url, this);
    }

    /**
     * The response is not parsed. The raw string goes to the handler with what set to the caller's
     * requestCode.
     */
    private void parseJSON(String result) {
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.what = requestCode;
        handler.sendMessage(msg);
    }
}
