/*
 * Downloads the user's private notifications and turns each entry into a UserMessage. getMessage
 * stores the request code and calls getData, which reads the current account from the App and
 * makes a signed post with no body; onSuccess passes the reply to parseJSON. Only a state-0 reply
 * produces a message, and it carries the full list under the request code. Any other state sends
 * nothing, and an exception while parsing is only logged.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.message.UserMessage;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NA_PrivateNotificationApi extends BaseApi {
    private String METHOD_NAME = "Notification/PrivateNotification";
    private Account account;
    private int requestCode;

    public NA_PrivateNotificationApi(Handler handler, Application context) {
        super(handler, context);

    }

    public void getMessage(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        // Read here rather than in the constructor, so parseJSON uses the account that was current
        // when the request went out.
        account = App.getInstance().getAccount();
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    private void parseJSON(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            int state = object.getInt("state");
            if (state == 0) {
                JSONArray array = object.getJSONArray("result");
                List<UserMessage> messages = new ArrayList<>();
                UserMessage message;
                for (int i = 0; i < array.length(); i++) {
                    message = new UserMessage();
                    JSONObject jsonObject = array.getJSONObject(i);
                    int sn = jsonObject.getInt("sn");
                    String title = jsonObject.getString("title");
                    String time = jsonObject.getString("time");
                    String type = jsonObject.getString("type");
                    message.setSn(sn);
                    message.setTitle(title);
                    message.setTime(time);
                    message.setType(type);
                    //设置id为对应用户的私钥
                    message.setUserid(Integer.parseInt(account.getPrivatekey()));
                    String content = jsonObject.getString("content");
                    String url = jsonObject.getString("url");
                    message.setContent(content);
                    message.setUrl(url);
                    // Every downloaded message is marked as shown. The viewed flag is stored as a
                    // number, so true becomes 1 and false becomes 0.
                    message.setShow(1);
                    boolean viewed = jsonObject.getBoolean("viewed");
                    message.setViewed(viewed ? 1 : 0);
                    messages.add(message);
                }
                sendMessage(requestCode, messages);
            }

        } catch (Exception e) {
            AppLog.e(e.getMessage());
        }
    }

}
