/*
 * Looks up car parks where parking can be renewed, in two modes that share one instance. getHome()
 * and get() each set METHOD_NAME, keep the caller's params map and call getData(). When the reply
 * arrives, parseJSON() tests METHOD_NAME again to choose how to read it. The home route returns
 * one CanRenewParkInfo object, while the other returns a bare array of RenewParkInfo that is
 * wrapped in a new CanRenewParkInfo. On success the handler therefore gets the same type in both
 * modes.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.CanRenewParkInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取可续费的停车场
 */
public class NA_GetCanRenewParksApi extends BaseApi {

    /**
     * Not final: get() switches this to the non-home route and getHome() back to the home route.
     */
    private String METHOD_NAME = "Park/GetCanRenewParksHome";
    private HashMap<String, Object> params;

    public NA_GetCanRenewParksApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * params must not be null. The caller's own map is kept and changed, with city set to an empty
     * string in it.
     */
    public void getHome(HashMap<String, Object> params) {
        METHOD_NAME = "Park/GetCanRenewParksHome";
        this.params = params;
        this.params.put("city", "");
        getData();
    }

    /**
     * The map is used as given, so no city entry is added here.
     */
    public void get(HashMap<String, Object> params) {
        METHOD_NAME = "Park/GetCanRenewParks";
        this.params = params;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJSON(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;

        VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(params));
    }

    private void parseJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");
            if (state != 0) {
                sendMessageError(getStateDesc(state));
                return;
            }
            CanRenewParkInfo canRenewParkInfo;
            // METHOD_NAME is read when the reply is parsed, so its current value, not the value at
            // send time, picks the format.
            if (METHOD_NAME.equals("Park/GetCanRenewParksHome")) {
                canRenewParkInfo = new Gson().fromJson(object.getString("result"), CanRenewParkInfo.class);
            } else {
                List<CanRenewParkInfo.RenewParkInfo> renewParkInfos = new Gson().fromJson(object.getString("result"), new TypeToken<ArrayList<CanRenewParkInfo.RenewParkInfo>>() {
                }.getType());
                canRenewParkInfo = new CanRenewParkInfo();
                canRenewParkInfo.setParks(renewParkInfos);
            }
            // The message code is always 1, since this class takes no request code.
            sendMessage(1, canRenewParkInfo);
        } catch (JSONException | JsonSyntaxException e) {
            e.printStackTrace();
            sendMessageError("操作失败");
        }
    }
}
