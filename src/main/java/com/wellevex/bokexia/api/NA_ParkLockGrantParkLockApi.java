/*
 * Shares a park lock with another user, or withdraws that share, depending on the operation value.
 * grant stores the target user name, the share id and the operation, then calls getData, which
 * posts them signed; the reply comes back through onSuccess to parseJSON. Success is not sent
 * under the request code. It goes straight to the handler with a fixed what value: 2 for a share,
 * carrying the server's nickname and username, and 3 for a cancel.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.ShareUser;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * Description:分享停车锁
 */
public class NA_ParkLockGrantParkLockApi extends BaseApi {
    private final String METHOD_NAME = "ParkLock/GrantParkLock";
    private String grantname;
    private int shareid;
    /**
     * Defaults to SHARE and is overwritten by grant. parseJSON reads whatever value is current
     * when the reply arrives to decide which kind of reply to build.
     */
    private int operation = SHARE;
    public static final int SHARE=1;
    public static final int CANCLE=2;
    private int requestCode;
    public NA_ParkLockGrantParkLockApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void grant(int requestCode,String grantname,int shareid,int operation) {
        this.requestCode=requestCode;
        this.grantname=grantname;
        this.shareid=shareid;
        this.operation=operation;
        getData();
    }

    @Override
    public void getData() {
        try {
            String url = Constants.ServiceURL + METHOD_NAME;
            JSONObject object = new JSONObject();
            object.put("grantname", grantname);
            object.put("shareid", shareid);
            object.put("operation", operation);

            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, object);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    private void parseJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");
            if (state == 0) {
                JSONObject result = object.getJSONObject("result");
                Message message=handler.obtainMessage();
                if(operation==SHARE){
                    message.what=2;
                    ShareUser user=new ShareUser(result.getString("nickname"),result.getString("username"));
                    message.obj=user;
                    handler.sendMessage(message);
                }else {
                    //通知取消分享成功
                    message.what=3;
                    ShareUser user=new ShareUser("",grantname);
                    message.obj=user;
                    handler.sendMessage(message);
                }
            } else {
                      sendMessageError(getStateDesc(state));
            }
        } catch (Exception e) {
          sendMessageError("操作失败");
        }

    }
}
