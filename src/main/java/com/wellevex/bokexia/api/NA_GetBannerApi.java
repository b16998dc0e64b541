/*
 * Downloads banner images from Banner/Get and keeps them in the local database. getData() always
 * sends the banner sign stored in LocalStorage. When a BDLocation was given, it also adds latitude
 * and longitude and uses the location-bearing post. On state 0, parseJson() saves the sign
 * returned in the result, replaces every stored BannerInfo row with the new list through LitePal,
 * and sends that list under the request code.
 */
package com.wellevex.bokexia.api;

import android.app.Application;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.BannerInfo;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 获取banner图片
 */
public class NA_GetBannerApi extends BaseApi {

    private final String METHOD_NAME = "Banner/Get";
    private int requestCode;
    private BDLocation location;

    public NA_GetBannerApi(Handler handler, Application context) {
        super(handler, context);
    }

    public void get(int requestCode, BDLocation location) {
        this.requestCode = requestCode;
        this.location = location;
        getData();
    }

    @Override
    public void onSuccess(Object response) {
        parseJson(response.toString());
    }

    @Override
    public void getData() {
        String url = Constants.ServiceURL + METHOD_NAME;
        Map<String, Object> param = new HashMap<>();
        // Both branches below send this stored sign.
        param.put("Sign", LocalStorage.bannerSign(context));

        // With no location, a plain signed post without lat and lng is made, and the return keeps
        // the location branch from also running.
        if (location == null) {
            VolleyWrapper.getInstance(context).postJSONWithSign(url, this, new JSONObject(param));
            return;
        }
        param.put("lat", location.getLatitude());
        param.put("lng", location.getLongitude());
        VolleyWrapper.getInstance(context).postJSONWithSignAndLoc(url, this, new JSONObject(param));
    }

    private void parseJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            int state = object.getInt("state");
            // A non-zero state sends nothing to the handler.
            if (state == 0) {
                JSONObject result = object.getJSONObject("result");
                // The new sign is stored before the banners are parsed, so it is already saved
                // even if the Gson call after it fails.
                LocalStorage.setBannerSign(context, result.getString("sign"));
                List<BannerInfo> bannerInfos = new Gson().fromJson(result.getString("banners"), new TypeToken<ArrayList<BannerInfo>>(){}.getType());
                // 保存在数据库中
                DataSupport.deleteAll(BannerInfo.class);
                // deleteAll then saveAll replaces the whole table, so only the latest list stays,
                // and an empty list leaves the table empty.
                DataSupport.saveAll(bannerInfos);
                sendMessage(requestCode, bannerInfos);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed, and no message is sent.
            e.printStackTrace();
        }
    }
}
