/*
 * Shows the offline map of one car park, named by the "parkcode" intent extra, as one ViewPager
 * page per floor with a row of dots marking the current page. initResources looks up the park's
 * MapVersionInfo row; if the file parkcode_version exists under files/map, InitMapThread reads and
 * parses it in the background into floors and tabs. Without a local file a no-map panel appears,
 * and the download button fetches version JSON, downloads the map over HTTP, replaces the database
 * row and reruns initResources. Background steps report back through handler message codes that
 * drive the dialog, progress wheel and page setup. Deleting removes both the file and the row.
 */
package com.wellevex.bokexia.ui.activity.search;

import com.wellevex.bokexia.common.Constants;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.GetMapVersionApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.search.tFloor;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.fragment.Search_MapFragment;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.ProgressWheel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 地图展示页面
 */
public class Search_ShowMapActivity extends BaseActivity implements View.OnClickListener {

    public final static int LOCATION_REPLAN_LOCATION = 1003;

    private List<String> tabs = null;
    private ViewPager viewPager = null;

    private IndicatorAdapter adapter = null;
    private CustomProgressDialog dialog = null;

    private Button deleteBtn;

    private List<tFloor> floors = null;
    private SparseArray<Bitmap> bitMaps = new SparseArray<Bitmap>();

    private LinearLayout imgFlagContainer;						// 切页底部圆点
    private List<TextView> flags;								// 切页底部圆点
    /**
     * Index of the page whose dot is focused; it starts at 0, matching the first page chosen in
     * updateViews.
     */
    private int lastPosition;								// 上次选中的切页

    private ImageView downloadBtn;
    private ProgressWheel progressWheel;

    private LinearLayout layoutNoMap;

    /**
     * Message codes posted to the handler by the setup and download steps; each maps to one case
     * below.
     */
    private final static int MAP_INIT_COMPLETE = 1;
    private final static int MAP_DOWNLOAD_COMPLETE = 2;
    private final static int MAP_DOWLOADING_INFO = 3;
    private final static int MAP_START_INIT = 4;
    private final static int MAP_START_DOWNLOAD = 5;
    private final static int MAP_GET_VERSION = 6;
    private final static int MAP_DOWNLOAD_FAIL = 7;
    private int mOrientation = 0;
    private String parkcode;

    /**
     * The map shown or being downloaded; set from the database in initResources or from the
     * version reply in onGetMapVersion.
     */
    private MapVersionInfo mapInfo;
    /**
     * mFileName is the full path of the map file, and mPathString is the files directory plus
     * "/map/".
     */
    private String mFileName, mPathString;
    private int mOrientationCompensation;
    private OrientationEventListener eventListener;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Every message first closes any open dialog, so MAP_START_INIT is the only case that
            // leaves one showing.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            switch (msg.what) {
                case MAP_INIT_COMPLETE:
                    onInitMapFinished();
                    break;
                case MAP_DOWNLOAD_COMPLETE:
                    // After a download, the lookup runs again and now finds the new row and file.
                    initResources();
                    break;
                case MAP_START_INIT:
                    dialog = DialogUtils.getCustomDialog("正在初始化地图……", Search_ShowMapActivity.this);
                    break;
                case MAP_START_DOWNLOAD:
                    progressWheel.resetCount();
                    progressWheel.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    break;
                case MAP_GET_VERSION:
                    // msg.obj holds the JSON reply text.
                    onGetMapVersion(msg.obj.toString());
                    break;
                case MAP_DOWNLOAD_FAIL:
                    progressWheel.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    ToastUtils.showWithShortTime("地图下载失败！", Search_ShowMapActivity.this);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_show_map);
        findViews();
        initResources();
        initTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        // The park name is used only when mapInfo is set; initResources runs before this in
        // onCreate, so a local map supplies the title.
        baseHeader.setMiddleLabel(mapInfo == null ? "查看微地图" : mapInfo.getParkname());
        baseHeader.setRightText("删除");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                onDeleteMap();
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });
    }

    private void onInitMapFinished() {
        // Null or empty floors show a toast and create no pages.
        if (floors == null || floors.size() == 0) {
            ToastUtils.showWithShortTime("该停车场没有地图数据", this);		//	展示没有地图数据
            return;
        }
        updateViews();
    }

    private void updateViews() {
        // A new adapter each time keeps the page count in step with the freshly parsed tabs.
        adapter = new IndicatorAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        initBottomFlags();	// 地图切页底部原点
        viewPager.setCurrentItem(0);
        // The first dot is focused directly here rather than left to the page listener.
        updateFlagsOnPageSelected(0);
    }

    /**
     * 创建展示地图的切页底部原点。
     */
    private void initBottomFlags() {

        // Builds one blurred 8dp dot per floor; old dots are removed first so repeated setups do
        // not stack them.
        flags = new ArrayList<TextView>();
        imgFlagContainer.removeAllViews();
        for (int i = 0; i < floors.size(); i++) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ToolsUtils.getCompletUnitDip(this, 8),
                    ToolsUtils.getCompletUnitDip(this, 8));
            params.setMargins(10, 30, 10, 10);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.drawable.dot_map_blur);
            flags.add(textView);
            imgFlagContainer.addView(textView);
            imgFlagContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }

    }

    /**
     * 找到所有需要找到的View。
     */
    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        imgFlagContainer = (LinearLayout) findViewById(R.id.imgFlagContainer);
        deleteBtn = (Button) findViewById(R.id.map_delete);
        deleteBtn.setOnClickListener(this);
        layoutNoMap = (LinearLayout) findViewById(R.id.location_no_map);
        downloadBtn = (ImageView) findViewById(R.id.location_download_map);
        downloadBtn.setOnClickListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_download_map:
                getMapVersion();
                break;
            case R.id.map_delete:
                onDeleteMap();
                break;
        }
    }

    public void updateFlagsOnPageSelected(int position) {

        // Unfocuses the previous dot, then focuses the new one; both indexes must lie within
        // flags, which has one entry per floor.
        if (lastPosition != position) {
            flags.get(lastPosition).setBackgroundResource(R.drawable.dot_map_blur);
        }
        flags.get(position).setBackgroundResource(R.drawable.dot_map_focus);
    }

    /**
     * 删除地图
     */
    private void onDeleteMap() {
        DialogUtils.showMsgDialog(this, "提示", "确定删除此地图？", "删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each part is skipped when its reference is null; the screen closes in every
                // case.
                if (mFileName != null) {
                    File file = new File(mFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (mapInfo != null) {
                    DataSupport.delete(mapInfo.getClass(), mapInfo.getId());
                }
                finish();
            }
        });
    }


    /**
     * 初始化
     */

    private void initResources() {
        // tabs is replaced by an empty list that InitMapThread fills.
        tabs = new ArrayList<String>();
        // 获取intent 传的值
        parkcode = getIntent().getStringExtra("parkcode");

        mPathString =getFilesDir().getAbsolutePath()+ "/map/";
        //查询数据库是否存储 微地图信息
        List<MapVersionInfo> maps = DataSupport.where("parkcode=?", parkcode).find(MapVersionInfo.class);
        if (maps == null || maps.size() == 0) {
            layoutNoMap.setVisibility(View.VISIBLE);	// 初始化没有地图数据展示
            buttonEnable(deleteBtn, false);
            return;
        }
        // 获取微地图信息
        MapVersionInfo map = maps.get(0);
        layoutNoMap.setVisibility(View.GONE);
        // 根据信息获取地图版本
        mFileName = mPathString + "/" + map.getParkcode() + "_" + map.getVersion();
        // 判断该版本下地图是否已经下载
        if (!isInMapDir(mFileName) || !new File(mFileName).exists()) {
            // 处理地图曾经下载过，又被用户删除,但是mapinfo在数据库中没有删除，这时不能删除对应微的车库信息
            layoutNoMap.setVisibility(View.VISIBLE);
            buttonEnable(deleteBtn, false);
        } else {
            //	展示地图信息
            mapInfo = map;
            buttonEnable(deleteBtn, true);
            initLocalMap();
        }
    }

    // 本地初始化本地版本。
    private void initLocalMap() {
        App app = (App) getApplication();
        // The dialog message is queued before the task starts; the handler dismisses it on
        // MAP_INIT_COMPLETE.
        handler.sendEmptyMessage(MAP_START_INIT);
        app.execute(new InitMapThread());
    }


    /**
     * Returns null for an empty array instead of decoding it; b must not be null.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * 从网络上获取微地图信息
     */
    private void getMapVersion() {
        // A new API object is made on each click; its reply comes back as MAP_GET_VERSION carrying
        // JSON text.
        GetMapVersionApi mapVersionApi = new GetMapVersionApi(handler, getApplication());
        mapVersionApi.get(parkcode, MAP_GET_VERSION);

    }

    /**
     * 获取地图信息，成功后下载新地图
     */

    private void onGetMapVersion(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            mapInfo = new MapVersionInfo();
            // A missing key throws JSONException, which ends at the failure toast below.
            mapInfo.setParkcode(obj.getString("parkcode"));
            mapInfo.setParkname(obj.getString("parkname"));
            mapInfo.setVersion(obj.getString("version"));
            // Downloads only when errorcode is 0 and the derived path stays inside the map
            // directory; every other case falls through to the toast.
            if (obj.getInt("errorcode") == 0
                    && isInMapDir(mPathString + "/" + obj.getString("parkcode") + "_" + obj.getString("version"))) {
                // 赋值缓存文件路径
                mFileName = mPathString + "/" + obj.getString("parkcode") + "_" + obj.getString("version");
                // 开启异步任务下载地图资源

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadUpdateFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MAP_DOWNLOAD_FAIL);
                        }
                    }
                });

                ((App) getApplicationContext()).execute(thread);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ToastUtils.showWithShortTime("获取地图失败！", this);
    }

    /**
     * 下载并保存文件
     */
    private void downloadUpdateFile() throws Exception {
        // Shows the progress wheel and hides the download button.
        handler.sendEmptyMessage(MAP_START_DOWNLOAD);
        // 拼接下载路径
        String mDown_url =Constants.ServiceURL_MAP + "Service/GetOfflineMap?parkCode=" + mapInfo.getParkcode() + "&version=" + mapInfo.getVersion();
        String mFileName = mPathString + "/" + mapInfo.getParkcode() + "_" + mapInfo.getVersion();
        // The same containment check runs again before anything is written.
        if (!isInMapDir(mFileName)) {
            throw new Exception("fail!");
        }
        //下面开始执行文件下载
        URL url = new URL(mDown_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(20 * 1000);
        httpURLConnection.setReadTimeout(20 * 1000);
        // Content-Length is the divisor for progress; for example offset 36000 of 72000 gives 180
        // degrees on the wheel and the text "50%".
        int totalSize = httpURLConnection.getContentLength();

        // Only 404 counts as a failure here; other codes go on to getInputStream.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        //		连接开启输入流，准备写入
        InputStream is = httpURLConnection.getInputStream();

        // The whole file is buffered in memory and written only after the read completes, so a
        // failed read leaves no file.
        ByteArrayOutputStream tempBytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int numread;
        int offset = 0;
        int sread=0;
        while ((numread = is.read(buffer)) != -1) {
            tempBytes.write(buffer, 0, numread);
            offset += numread;
            if (offset%20000 > sread)
            {
                sread=offset%1000;
                progressWheel.setProgress(offset*360 / totalSize);
                progressWheel.setText((offset*100 / totalSize) + "%");
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        is.close();
//		创建存储路径
        File cachePath = new File(mPathString);
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(mFileName);
        fos.write(tempBytes.toByteArray());
        fos.close();
        //删除其他版本
        DataSupport.deleteAll(MapVersionInfo.class, "parkcode=?", mapInfo.getParkcode());
        // A save failure throws, so the caller's catch posts MAP_DOWNLOAD_FAIL.
        mapInfo.saveThrows();

        Message downLoadMsg=new Message();
        downLoadMsg.what =MAP_DOWNLOAD_COMPLETE;
        handler.sendMessage(downLoadMsg);
    }


    /***********************内部类部分******************************************************/
    /**
     * 初始化地图线程
     */
    private class InitMapThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Reads into a buffer sized by available(); tFloor.GetFloors parses those bytes
                // into the floor list.
                FileInputStream fin = new FileInputStream(mFileName);
                byte[] buf = new byte[fin.available()];
                fin.read(buf);
                fin.close();
                // tabs is rebuilt from floor names in list order, so page i's title belongs to
                // floor i.
                tabs.clear();
                floors = tFloor.GetFloors(buf);
                tFloor floor = null;
                for (int i = 0; i < floors.size(); i++) {
                    floor = floors.get(i);
                    tabs.add(floor.FloorName);
                }
                // Only success posts a message; an exception is just logged.
                handler.sendEmptyMessage(MAP_INIT_COMPLETE);
                return;
            } catch (Exception e) {
                AppLog.e(e);
            }

        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateFlagsOnPageSelected(position);
            // lastPosition is updated after the dots, so the previous dot can be unfocused first.
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     *    适配器
     */
    private class IndicatorAdapter extends FragmentStatePagerAdapter {
        public IndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the floor and the bitmap stored at the same index.
            return floors == null ? null : Search_MapFragment.newInstance(floors.get(position),bitMaps.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within tabs.
            return tabs.get(position % tabs.size());
        }

        @Override
        public int getCount() {
            // Page count follows tabs, which stays empty until InitMapThread fills it.
            return tabs.size();
        }

    }

    /**
     * Compares canonical paths against the map directory plus a separator: "P1_3" resolves to
     * files/map/P1_3 and passes, while a name containing "../" that resolves outside fails; an
     * IOException also returns false.
     */
    private boolean isInMapDir(String fileName) {
        try {
            String base = new File(mPathString).getCanonicalPath() + File.separator;
            return new File(fileName).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the enabled state and a matching background; padding is reset to zero because a
     * background resource can bring its own padding.
     */
    private void buttonEnable(Button button, boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            // 设置按钮可用
            button.setBackgroundResource(R.drawable.bg_button);
        } else {
            // 设置按钮不可用
            button.setBackgroundResource(R.drawable.bg_btn_disable);
        }
        button.setPadding(0, 0, 0, 0);
    }

}
