/*
 * Lists the map versions stored in the LitePal database whose map file actually exists under the
 * app's files/map/ directory. onCreate builds the list view once, with an adapter bound to the
 * mapInfos list. onResume refills that same list and tells the adapter to redraw, so each return
 * to the screen shows the files present at that moment.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.os.Bundle;
import android.widget.ListView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.MapInfoAdapter;
import com.wellevex.bokexia.view.BaseHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 类名称：User_MapManagementActivity
 * 类描述：地图管理，列出已下载的停车场微地图（files/map/下的"<parkcode>_<version>"文件），可查看、删除
 */
public class User_MapManagementActivity extends BaseActivity {
    /**
     * Shared with MapInfoAdapter, which holds this same list instance. It is cleared and refilled
     * in place and never replaced, so the adapter keeps seeing the current contents.
     */
    private List<MapVersionInfo> mapInfos = new ArrayList<MapVersionInfo>();
    private MapInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_mapmanagement);
        initTopBar();

        ListView listView = (ListView) findViewById(R.id.listView);
        // tvEmpty is shown whenever loadMaps leaves the list empty.
        listView.setEmptyView(findViewById(R.id.tvEmpty));
        adapter = new MapInfoAdapter(this, mapInfos);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up maps added or removed while the screen
        // was hidden.
        loadMaps();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("地图管理");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    /**
     * 数据库中的地图版本，只列出文件已下载的
     */
    private void loadMaps() {
        String mapPathDir = getFilesDir().getAbsolutePath() + "/map/";
        mapInfos.clear();
        for (MapVersionInfo info : DataSupport.findAll(MapVersionInfo.class)) {
            // The file name is the parkcode and the version joined by an underscore, so a row with
            // parkcode P and version 2 is listed only if files/map/P_2 exists.
            if (new File(mapPathDir + info.getParkcode() + "_" + info.getVersion()).exists()) {
                mapInfos.add(info);
            }
        }
        // Needed because the list was changed in place rather than handed to the adapter anew.
        adapter.notifyDataSetChanged();
    }
}
