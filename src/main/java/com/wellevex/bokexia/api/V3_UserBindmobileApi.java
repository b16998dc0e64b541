/*
 * Binds the account to a mobile number at user/bindmobile, using a verification code. rebind
 * stores the request code, the number and the code, and getData posts them as a signed JSON body
 * with the keys "mobile" and "vcode". parseJson forwards the reply's integer "state" to the
 * Handler under the request code and leaves the receiver to judge it.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

public class V3_UserBindmobileApi extends BaseApi {

    private String METHOD_NAME = "user/bindmobile";
    private int requestCode;
    private String mobile;
    private String vCode;

    public V3_UserBindmobileApi(Handler callback, Application application) {
        super(callback, application);
    }


    /**
     * The request code comes first here, whereas V3_SmsValidateApi.validate takes it last.
     */
    public void rebind(int requestCode,String mobile,String vCode) {
        this.requestCode =requestCode;
        this.mobile = mobile;
        this.vCode = vCode;
        getData();
    }


    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        try {
            JSONObject params = new JSONObject();
            params.put("mobile",mobile);
            params.put("vcode",vCode);
            VolleyWrapper.getInstance(context).postJSONWithSign(url,this,params);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess(Object object) {
        parseJson(object.toString());
    }

    // 解析数据
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int state = object.getInt("state");
            // A reply that cannot be parsed produces no message, so a caller waiting on this code
            // receives nothing.
            sendMessage(requestCode,state);
        } catch (Exception e) {
        }
    }

}
