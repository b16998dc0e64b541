/*
 * Decides which offline maps need downloading and hands them to the app's MapDownloadService.
 * update asks the server for the full list of map versions, on Wi-Fi only; getMapVersion asks for
 * one park's version. Both answers come back through the Handler. The list is saved over the
 * stored MapVersionInfo rows and compared with the files under the map folder. A single-park
 * answer is compared with the stored row and its file. A version without a matching local file is
 * queued for download.
 */
package com.wellevex.bokexia.service;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.wellevex.bokexia.api.GetMapVersionApi;
import com.wellevex.bokexia.api.GetOfflineListApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MapManageService {
    /**
     * Message codes passed to the API calls and matched in handleMessage.
     */
    public static final int GET_MAP_VERSION_BY_PARKCODE = 3;
    public static final int GET_MAP_VERSION_SUCCESS = 2;
    private static MapManageService instance;
    private Context context;
    private boolean hasChecked;
    private List<String> fileList = new ArrayList<>();//本地地图文件
    private List<MapVersionInfo> mapVersions;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates this service.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_MAP_VERSION_SUCCESS) {
                onGetMapVersionSuccess(msg);
                // onGetMapVersionSuccess must run first because it sets mapVersions. The folder is
                // then rescanned so the match sees the files present now.
                getLocalMapFileList();
                versionMatchAndUpdate();
            } else if (msg.what == GET_MAP_VERSION_BY_PARKCODE) {
                onGetMapversion(msg.obj.toString());
            }
        }
    };

    public MapManageService(Context context) {
        this.context = context;
    }

    public static MapManageService getInstance(Context context) {
        if (instance == null) {
            instance = new MapManageService(context);
        }
        return instance;
    }

    public void update() {
        if (!NetWorkUtils.isWifiConnected(context)) {
            AppLog.i("非wifi环境");
            return;
        }

        updateVersionList();
    }

    public void getMapVersion(String parkCode) {
        int connectType = NetWorkUtils.getConnectedType(context);
        // Unlike update, any connection type is enough here; only -1 stops the request.
        if (connectType == -1) {
            return;
        }
        new GetMapVersionApi(handler, (Application) context.getApplicationContext()).get(parkCode, GET_MAP_VERSION_BY_PARKCODE);
    }

    private void updateVersionList() {
        new GetOfflineListApi(handler, (Application) (context.getApplicationContext())).update(GET_MAP_VERSION_SUCCESS);
    }

    private void onGetMapversion(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            int errorcode = obj.getInt("errorcode");
            // The error code is stored as the search mode before it is checked, so a failed lookup
            // still updates it.
            LocalStorage.setSearchMode(context, errorcode);
            if (errorcode != 0) {
                return;
            }
            MapVersionInfo mapVersionInfo = new MapVersionInfo();
            mapVersionInfo.setParkcode(obj.getString("parkcode"));
            mapVersionInfo.setParkname(obj.getString("parkname"));
            mapVersionInfo.setVersion(obj.getString("version"));
            String parkcode = obj.getString("parkcode");
            String version = obj.getString("version");
            String pathname = context.getFilesDir().getAbsolutePath() + "/map/" + parkcode + "_" + version;
            List<MapVersionInfo> localVersionList = DataSupport.where("parkcode = ?", parkcode).find(MapVersionInfo.class);
            // Only the first stored row for the park is compared. If its version matches and the
            // file parkcode_version exists, nothing is queued.
            if (localVersionList != null && localVersionList.size() > 0) {
                MapVersionInfo localVersionInfo = localVersionList.get(0);
                if (localVersionInfo.getVersion().equals(version)) {
                    File file = new File(pathname);
                    if (file.exists()) {
                        return;
                    }
                }
            }
            App app = (App) context.getApplicationContext();
            app.getDownloadService().addDownloadTask(mapVersionInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply or a missing field shows a short toast instead of queuing
            // anything.
            ToastUtils.showWithShortTime("获取停车场微地图失败！", context);
        }
    }

    private void versionMatchAndUpdate() {
        if (mapVersions == null) {
            return;
        }
        App app = (App) context.getApplicationContext();
        // With no local files, every listed version is queued in a single call.
        if (fileList == null || fileList.size() == 0) {
            app.getDownloadService().addDownloadTasks(mapVersions);
        }
        for (MapVersionInfo mapVersion : mapVersions) {
            String fileNameTemp = mapVersion.getParkcode() + "_" + mapVersion.getVersion();
            boolean isExist = false;
            for (String fileName : fileList) {
                // Matching is by suffix: park A01 with version 3 matches a file path ending in
                // A01_3.
                if (fileName.endsWith(fileNameTemp)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                app.getDownloadService().addDownloadTask(mapVersion);
            }
        }
    }

    private void onGetMapVersionSuccess(Message msg) {
        List<MapVersionInfo> mapList = (List<MapVersionInfo>) msg.obj;
        // An empty or missing list leaves mapVersions and the stored rows unchanged.
        // versionMatchAndUpdate then uses the previous list, or returns if there is none.
        if (mapList == null || mapList.size() == 0) {
            AppLog.i("地图数据为空");
            return;
        }
        mapVersions = mapList;
        DataSupport.deleteAll(MapVersionInfo.class, "");
        DataSupport.saveAll(mapList);
    }

    private void getLocalMapFileList() {
        String mapRootPath = context.getFilesDir().getAbsolutePath() + "/map";
        refreshFileList(mapRootPath);
    }

    /**
     * Clears fileList at the start of every call, then adds the absolute paths of the files it
     * lists and calls itself for subdirectories. A missing folder makes listFiles return null and
     * leaves the list empty.
     */
    private void refreshFileList(String strPath) {
        fileList.clear();
        File filePath = new File(strPath);
        File[] files = filePath.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    refreshFileList(files[i].getAbsolutePath());
                } else {
                    String strFileName = files[i].getAbsolutePath().toLowerCase();
                    AppLog.i("发现地图---" + strFileName);
                    fileList.add(files[i].getAbsolutePath());
                }
            }
        }
    }
}
