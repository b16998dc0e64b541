/*
 * Queries the wallet balance at wallet/balance with a signed POST that has no body. It sends the
 * "balancemoney" field of "result" to the Handler as a double. With requestCode at 0 the balance
 * goes through sendMessageSuccess; otherwise it is sent under that code. Nonzero states are
 * reported from stateDesc.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.json.JSONObject;

/**
 * 查询余额
 */
public class V3_WalletBalanceApi extends BaseApi {
    private final String METHOD_NAME = "wallet/balance";
    private int requestCode;

    public V3_WalletBalanceApi(Handler callback, Application application) {
        super(callback, application);
    }

    /**
     * requestCode is left as it is, so after query(int) with a nonzero code, later plain calls
     * reuse that code.
     */
    public void query() {
        getData();
    }

    public void query(int requestCode) {
        this.requestCode = requestCode;
        getData();
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        VolleyWrapper.getInstance(context).postJSONWithSign(url, this);
    }

    @Override
    public void onSuccess(Object object) {
        parseJson(object.toString());
    }

    // 解析数据
    private void parseJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // A reply without an integer "state", or without a numeric "balancemoney", falls into
            // the catch and no message is sent.
            int state = object.getInt("state");
            if (state == 0) {
                JSONObject data = object.getJSONObject("result");
                if (requestCode == 0) {
                    sendMessageSuccess(data.getDouble("balancemoney"));
                } else {
                    sendMessage(requestCode, data.getDouble("balancemoney"));
                }
            } else {
                sendMessageError(stateDesc.get(state));
            }
        } catch (Exception e) {
        }
    }
}
