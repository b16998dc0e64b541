/*
 * Sends the time periods during which verification codes are disabled. The request code comes in
 * through the constructor, and setTime only joins the periods into one string without sending
 * anything. The caller has to call setTime and then getData, which posts the string signed as
 * "time". On state 0 the joined string is returned with the request code; otherwise an error is
 * sent.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NA_SetDisableTimeForVerifyingCode extends BaseApi {
    private final String METHOD_NAME = "Antithief/SetDisableTimeForVerifyingCode";
    private int requestCode;
    private String time;

    /**
     * The request code is fixed for the life of this instance, because no later method changes it.
     */
    public NA_SetDisableTimeForVerifyingCode(Handler handler, Application context, int requestCode) {
        super(handler, context);
        this.requestCode = requestCode;
    }

    public void setTime(List<String> list) {
        time = getTime(list);
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        HashMap<String, Object> params = new HashMap<>();
        params.put("time", time);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int state = jsonObject.getInt("state");

            if (state != 0) {
                sendMessageError(getStateDesc(state));
            } else {
                sendMessage(requestCode, time);
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage());
            sendMessageError(e.getMessage());
        }
    }

    // 以逗号连接各时间段
    private String getTime(List<String> list) {
        // An empty list gives an empty string. For ["08:00-10:00", "14:00-16:00"] the loop gives
        // "08:00-10:00,14:00-16:00", with no comma after the last item.
        if (list.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i));
            if (i != list.size() - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }
}
