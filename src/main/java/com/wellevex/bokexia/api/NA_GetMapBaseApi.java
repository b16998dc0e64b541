/*
 * Fetches the parks around a map centre from the map service's GetMapBase endpoint. get stores the
 * centre, zoom level and park type in fields and calls getData, which builds the request and
 * snapshots those values in a ParkListInfo. Each request gets its own anonymous BaseApi callback
 * holding that snapshot. parseJson can then attach the parsed ParkBase list to the query it
 * answers and send the whole ParkListInfo under requestCode.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.ParkBase;
import com.wellevex.bokexia.model.ParkListInfo;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NA_GetMapBaseApi extends BaseApi {
    private final String METHOD_NAME = "GetMapBase";

    /**
     * Distances indexed by 20 minus the map level: level 20 picks 10 and level 6 picks 200000, so
     * only levels 6 to 20 fit the fifteen entries.
     */
    public static final int[] SCALE = {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000};

    private int requestCode;
    private double lat, lng;
    private int scale;
    private boolean type;

    public NA_GetMapBaseApi(Handler handler, Application context) {
        super(handler, context);
    }

    /**
     * 获取基本点信息
     *
     * @param requestCode
     * @param lat         中心点纬度
     * @param lng         中心点经度
     * @param scale       地图等级
     * @param type        是否是公共停车场
     */
    public void get(int requestCode, double lat, double lng, int scale, boolean type) {
        this.requestCode = requestCode;
        this.lat = lat;
        this.lng = lng;
        this.scale = scale;
        this.type = type;
        getData();
    }

    @Override
    public void getData() {
        String url = getUrl();
        Map<String, Object> param = new HashMap<>();
        param.put("lat", lat);
        param.put("lng", lng);
        // For example, scale 15 gives index 5, so 500 is sent. A level above 20 or below 6 throws
        // ArrayIndexOutOfBoundsException here, before any request goes out.
        param.put("scale", SCALE[20 - scale]);
        // The boolean type goes out as 1 for true and 0 for false.
        param.put("parktype", type ? 1 : 0);
        // The reply is labelled with this request's own centre, level and type, not a later request's.
        final ParkListInfo query = new ParkListInfo(lat, lng, scale, type);
        VolleyWrapper.getInstance(context).postJSONWithSign(url, new BaseApi(handler, context) {
            @Override
            public void onSuccess(Object json) {
                parseJson(json.toString(), query);
            }
        }, new JSONObject(param));
    }

    private String getUrl() {
        return Constants.ServiceURL_MAP + METHOD_NAME;
    }

    private void parseJson(String json, ParkListInfo query) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");
            // A non-zero state sends the generic error and no park list.
            if (state != 0) {
                sendMessageError("获取失败");
                return;
            }
            Gson gson = new Gson();
            ArrayList<ParkBase> list = gson.fromJson(jsonObject.getString("result"), new TypeToken<ArrayList<ParkBase>>() {
            }.getType());
            query.setParks(list);
            // The list travels inside the snapshot, so the receiver gets the parks together with
            // the centre, level and type they were fetched for.
            handler.obtainMessage(requestCode, query).sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
