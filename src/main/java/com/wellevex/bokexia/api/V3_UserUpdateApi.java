/*
 * Sends profile fields (sex, real name, driver licence, nickname) to user/update and returns what
 * was sent on success. update stores the request code and all four values and then calls getData.
 * getData puts all four keys into a fresh map on every call and posts it as signed JSON. The map
 * is kept in a field so that parseJSON can send it back under the request code when the state is
 * 0.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class V3_UserUpdateApi extends BaseApi {

    private final String METHOD_NAME = "user/update";
    private int requestCode;
    private String sex;
    private String realname;
    private String driverlicence;
    private String nickname;

    public static final int TYPE_UPDATE_DRIVERNO = 5; // 更新驾驶证编号
    public static final int TYPE_UPDATE_SEX = 7;        // 更新性别
    public static final int TYPE_UPDATE_NICKNAME = 4; // 更新昵称
    public static final int TYPE_UPDATE_REALNAME = 6; // 更新真实姓名

    /**
     * This map is rebuilt by each getData and read by parseJSON. A second update made before the
     * first reply arrives means that reply reports the newer map.
     */
    private Map<String, String> params;

    public V3_UserUpdateApi(Handler callback, Application application) {
        super(callback, application);
    }

    /**
     * 更新用户信息
     *
     * @param what
     * @param sex
     * @param realname
     * @param driverlicence
     * @param nickname
     */
    public void update(int what, String sex, String realname, String driverlicence, String nickname) {
        this.requestCode = what;
        this.sex = sex;
        this.realname = realname;
        this.driverlicence = driverlicence;
        this.nickname = nickname;
        getData();
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        params = new HashMap<>();
        params.put("sex", sex);
        params.put("realname", realname);
        params.put("driverlicence", driverlicence);
        params.put("nickname", nickname);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    /**
     * 解析JSON
     */
    private void parseJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int state = object.getInt("state");
            if (state == 0) {
                // On success the receiver gets the posted map, not data from the server.
                sendMessage(requestCode,params);
            } else {
                sendMessageError(stateDesc.get(state));
            }

        } catch (Exception e) {
            sendMessageError("操作失败");
        }
    }

}
