/*
 * Registers a park lock with the server and builds a local LockerInfo for it. The constructor
 * reads the current account from the App once, so this instance keeps using that account. bind
 * stores the two lock strings and the request code and calls getData, which posts them signed;
 * onSuccess hands the reply to parseJSON. On state 0 the new lock is sent with the request code,
 * and a non-zero state is sent as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.LockerInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * Description:注册停车锁
 */
public class NA_ParkLockRegisterParkLockApi extends BaseApi {
    private static final String METHOD_NAME = "ParkLock/RegisterParkLock";
    private String lockerIDStr;
    private String oriLockerIdStr;
    private int requestCode;
    /**
     * Set once in the constructor; parseJSON copies its mobile number and nickname into the new
     * lock as owner fields.
     */
    private Account user;

    public NA_ParkLockRegisterParkLockApi(Handler handler, Application context) {
        super(handler, context);
        user=((App)context).getAccount();
    }

    /**
     * lockerIDStr goes out as "lockname" and oriLockerIdStr as "lockrandomcode".
     */
    public void bind(String lockerIDStr, String oriLockerIdStr, int requestCode) {
        this.oriLockerIdStr = oriLockerIdStr;
        this.lockerIDStr = lockerIDStr;
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {

        try {
            JSONObject object = new JSONObject();
            object.put("lockname", lockerIDStr);
            object.put("lockrandomcode", oriLockerIdStr);
            String url= Constants.ServiceURL+METHOD_NAME;
            VolleyWrapper.getInstance(context)
                    .postJSONWithSign(url, this,object);
        } catch (Exception ex) {

        }
    }

    private void parseJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");
            // The reply must hold a "result" object with "shareid" and "encrpty". If either is
            // missing, or the reply is not JSON, the exception is caught and nothing at all is
            // sent to the handler.
            if(state==0){
                JSONObject result = object.getJSONObject("result");
                int shareid=result.getInt("shareid");
                String encrpty=result.getString("encrpty");
                // The new lock is built from the server's shareid and encrpty, owned by the
                // current account and named by the lock name sent.
                LockerInfo lockerInfo=new LockerInfo(shareid,encrpty);
                lockerInfo.setOwner(user.getMobile());
                lockerInfo.setOwnernick(user.getNickname());
                lockerInfo.setLockname(lockerIDStr);
                sendMessage(requestCode,lockerInfo);

            }else{
                sendMessageError(getStateDesc(state));
            }


        }catch (Exception ex){

        }
    }
}
