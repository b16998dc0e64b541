/*
 * Fetches public notifications from the server, sending the highest sn already stored, and turns
 * the reply into UserMessage objects. getMessage stores the request code and calls getData.
 * getData does nothing when no user is logged in; otherwise it reads the account, asks getSN for
 * the highest stored sequence number and posts it signed as "sn". onSuccess passes the reply to
 * parseJSON, which builds the list field by field and sends it under the request code on state 0.
 * Other states send nothing, and parse failures are only logged.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.database.Cursor;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NA_PublicNotificationApi extends BaseApi {
    private final String METHOD_NAME = "Notification/PublicNotification";
    private int requestCode;
    private Account account;

    public NA_PublicNotificationApi(Handler handler, Application context) {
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
        // Returning here means no request is made and the handler receives nothing while the user
        // is logged out.
        if (!App.getInstance().isLogin()) {
            return;
        }
        // getSN and parseJSON both read this field, so it has to be set before either of them
        // runs.
        account = App.getInstance().getAccount();
        String sn = getSN();
        String url = Constants.ServiceURL + METHOD_NAME;
        JSONObject object = new JSONObject();
        try {
            object.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
    }

    //获取已保存的公共消息的最大sn
    public String getSN() {
        String sn = "0";
        int maxsn = 0;
        try {

            // Counts only rows of type '0' that belong to this user's private key. If the stored
            // sn values are 3 and 7, the query gives 7 and the request carries "7".
            String querySQL = "select max(sn) from usermessage where type='" + 0 + "' and userid=" + account.getPrivatekey();
            Cursor cursor = DataSupport.findBySQL(querySQL);
            // If the cursor has no row, or the query throws (for example when account is still
            // unset), maxsn stays 0 and "0" is sent.
            if (cursor != null && cursor.moveToFirst()) {
                maxsn = cursor.getInt(0);
                cursor.close(); //关闭游标，释放资源
            }
        } catch (Exception e) {
            AppLog.e(e);
        }
        sn = maxsn + "";
        return sn;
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
