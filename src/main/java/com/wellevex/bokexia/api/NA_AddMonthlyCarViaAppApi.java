/*
 * Sends a monthly-car operation for a user, plate and park. operate stores the arguments in fields
 * and calls getData, which POSTs them as signed JSON through VolleyWrapper. On reply, parseJSON
 * checks "state". State 0 posts what = 1 with arg1 set to the operation type and obj set to the
 * plate. Any other state posts the getStateDesc text as an error.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.VolleyWrapper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改、删除月租车辆信息
 */

public class NA_AddMonthlyCarViaAppApi extends BaseApi {
    private String carno;
    private int OperationType;
    private String parkcode;
    private String userId;
    private final String METHOD_NAME = "Monthly/AddMonthlyCarViaApp";

    public NA_AddMonthlyCarViaAppApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * The fields are read again in getData and parseJSON. A second call made before the first
     * reply arrives therefore overwrites the values reported for the first.
     */
    public void operate(String userId, String carno, int operationType, String parkcode) {
        this.carno = carno;
        this.OperationType = operationType;
        this.parkcode = parkcode;
        this.userId = userId;
        getData();
    }

    @Override
    public void onSuccess(Object result) {
        parseJSON(result.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;

        HashMap<String, Object> params = new HashMap<>();
        // Map keys are sent exactly as written here, in mixed case ("userid", "OperationType").
        params.put("userid", userId);
        params.put("carno", carno);
        params.put("OperationType", OperationType);
        params.put("parkcode", parkcode);

        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int state = json.getInt("state");
            if (state == 0) {
                Message msg = handler.obtainMessage(1);
                // Echoing the operation type and plate back lets the handler tell which request
                // succeeded.
                msg.arg1 = OperationType;
                msg.obj = carno;
                handler.sendMessage(msg);
            } else {
                sendMessageError(getStateDesc(state));
            }
        } catch (Exception ex) {
            AppLog.e(ex);
            sendMessageError(ex.getMessage());
        }
    }
}
