/*
 * Builds one display string from the car-park names that Park/GetAutoParkList returns. get()
 * stores the request code and calls getData(), which posts with no body. parseJSON() joins the
 * result array and sends the string straight to the handler under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取车场列表
 */
public class NA_GetAutoParkListApi extends BaseApi {
    private final String METHOD_NAME = "Park/GetAutoParkList";
    /**
     * The default is 0, which is used if getData() runs before get().
     */
    private int requestCode = 0;

    public NA_GetAutoParkListApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode) {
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
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private void parseJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // state is not checked, so a reply without a result array throws JSONException.
            JSONArray array = object.getJSONArray("result");
            // For example, ["A","B","C"] becomes "A、B、C...": every name but the last is followed
            // by the separator, and the last by three dots. An empty array gives an empty string,
            // which is still sent.
            StringBuilder allParks = new StringBuilder();
            for (int i =0; i<array.length(); ++i) {
                allParks.append(array.get(i));
                if (i==array.length()-1) {
                    allParks.append("...");
                } else {
                    allParks.append("、");
                }
            }
            Message msg = handler.obtainMessage();
            msg.what = requestCode;
            msg.obj = allParks.toString();
            handler.sendMessage(msg);
        } catch (JSONException e) {
            // On a parse failure only a log entry is written, and the handler gets nothing.
            AppLog.e(e);
        }
    }
}
