/*
 * Shows where the user's car is parked on an offline parking-lot map, and downloads that map when
 * no local copy exists. Startup reads the saved car location and looks up the stored map version
 * for its park code in the LitePal table; the map file is then parsed on a worker thread, and the
 * floor whose name matches the car's floor is decoded into a bitmap. A second worker then looks up
 * the car's point and draws a marker over a copy of that bitmap. Every worker reports back through
 * the single main-thread handler, which also closes whatever progress dialog is open. Downloads
 * first fetch the version JSON, then write the map file, save the version record and run map
 * initialisation again.
 */
package com.wellevex.bokexia.ui.activity.search;

import com.wellevex.bokexia.common.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.GetMapVersionApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.search.FindWayService;
import com.wellevex.bokexia.search.Line;
import com.wellevex.bokexia.search.LocationInfo;
import com.wellevex.bokexia.search.tFloor;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.QRcodeUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.RoundUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.ProgressWheel;
import com.wellevex.bokexia.view.photoview.PhotoView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Activity tying together the saved car location, the per-park map file and the map view; it also
 * starts the screens that set the car position or search for the owner's position.
 */
public class Search_LocationMainActivity extends BaseActivity implements View.OnClickListener{

    /**初始化地图完成*/
    private static final int MAP_INIT_COMPLETE = 0x0001;
    /**地图下载完毕*/
    private static final int MAP_DOWNLOAD_COMPLETE = 0x0002;
    /**初始化地图开始*/
    private static final int MAP_START_INIT = 0x0004;
    /**开始下载地图*/
    private static final int MAP_START_DOWNLOAD = 0x0005;
    /**获取地图版本*/
    private static final int MAP_GET_VERSION = 0x0006;
    /**地图绘制完成*/
    private static final int MAP_VIEW_COMPLETE = 0x0007;
    /**无效位置*/
    private static final int INVALID_POINT = 0x0008;
    /**地图下载失败*/
    private static final int MAP_DOWNLOAD_FAIL = 0x0009;

    /**获取车辆位置*/
    public static final int LOCATION_GET_CAR_LOCATION = 10001;
    /**获取车主位置*/
    public static final int LOCATION_GET_OWNER_LOCATION = 10002;

    /**
     * Progress dialog that is open at the time; the handler dismisses it before acting on any
     * message, so each new dialog replaces the previous one.
     */
    private CustomProgressDialog dialog = null;

    private LinearLayout downloadLayout;
    private FrameLayout mapLayout;
    private ImageView downloadBtn;    //下载按钮
    private TextView internetTv;     //网络状态
    private Button findBtn;
    private ProgressWheel progressWheel;    //进度条

    /**
     * Location being shown; it is replaced when a location screen returns a result.
     */
    private LocationInfo carLocationInfo;
    /**
     * Last location drawn, compared against a newly returned location to decide between redrawing
     * the marker and reloading the floor.
     */
    private LocationInfo oldLocationInfo;
    /**
     * Directory of map files under the app's private files directory.
     */
    private String mPathString;
    /**
     * Full path of the current map file, built as park code, underscore, version.
     */
    private String mFileName;

    private tFloor floor = null;
    /**
     * mapBitmap is the plain decoded floor, and bitMap is the copy carrying the car marker that
     * the view shows and the rotation listener turns.
     */
    private Bitmap mapBitmap, bitMap;   //地图背景

    private TextView locationTv;
    private Button modifyLocationBtn;

    private PhotoView mapView;

    /**
     * Downscale factor applied while decoding a large map (1, 2 or 4); map coordinates are divided
     * by it before drawing.
     */
    private int proportion =1;
    /**
     * Screen width in pixels, set as a side effect of Bytes2Bitmap and read afterwards when the
     * zoom limit is computed.
     */
    private float screenWidth;

    private int mOrientation = 0;
    private OrientationEventListener  eventListener;
    /**
     * Last rotation applied to the marker bitmap; it starts at 0, so the first reading that also
     * works out to 0 does not redraw.
     */
    private int  mOrientationCompensation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act_locationmain);
        findViews();

        initTopBar();
        initResources();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onDestroy; the status is also
        // checked once immediately, because the receiver only reacts to later changes.
        registerReceiver(myNetReceiver, mFilter);
        changeInternetStatus();
        eventListener = new OrientationEventListener(this){

            @Override
            public void onOrientationChanged(int orientation) {
                // Keep the last known orientation when the device reports none
                // (e.g. lying flat).
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Snaps the raw sensor angle to a coarse step, using the previous value so that
                // small jitter does not switch steps.
                mOrientation = RoundUtil.roundOrientation(orientation, mOrientation);
                // When the screen is unlocked, display rotation may change. Always
                // calculate the up-to-date orientationCompensation.
                int orientationCompensation = (mOrientation
                        + RoundUtil.getDisplayRotation(Search_LocationMainActivity.this)) % 360;
                // Rebuilds the bitmap only when the sum really changes; for example, device 90
                // plus display 270 gives 360 % 360 = 0, which matches a stored 0, so nothing is
                // redrawn.
                if (mOrientationCompensation != orientationCompensation) {
                    mOrientationCompensation = orientationCompensation;
                    rotateImage(mOrientationCompensation);
                }
            }
        };
    }

    /**
     * Rotates a copy of the marked map by the opposite of the compensation angle and shows it;
     * rotate 90 turns it 270 degrees, and rotate 0 turns it a full 360. It does nothing until a
     * marker bitmap exists.
     */
    private void rotateImage(int rotate){
        if(bitMap!=null){
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.preRotate(360-rotate);
            Bitmap mBitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);
           mapView.setImageBitmap(mBitmap);
        }
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("爱车位置");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                // The left header button returns to the main screen instead of simply closing this
                // one.
                RedirectUtil.redirectToMainActivity(Search_LocationMainActivity.this);
            }
        });
    }

    /**
     * 初始化地图
     */
    private void onInitMapfinished(){
        // Both values are set by InitMapThread; either stays null when the file is missing or
        // unreadable, or when no floor name matches, and the toast then reports that there is no
        // map data.
        if(floor!=null&&mapBitmap!=null){
            // Lets the user zoom until the map reaches twice its pixel width relative to the
            // screen; a 2160-pixel map on a 1080-pixel screen gives a ratio of 2 and a maximum
            // scale of 4. Maps narrower than the screen keep the view's default limit.
            float a = mapBitmap.getWidth()/screenWidth;
            if (a>1){
                mapView.setMaxScale(2*a);
            }
            mapView.setImageBitmap(mapBitmap);
            onDrawPrepare();
        }else{
            ToastUtils.showWithShortTime("该停车场没有地图数据",this);
        }
    }

    /**
     * 刷新显示地图
     */
    private void updateViews(){
        // Runs on the main thread after MAP_VIEW_COMPLETE, showing the bitmap that drawLine
        // produced.
        mapView.setImageBitmap(bitMap);
    }

    private void onDrawPrepare(){
        // Drawing starts only when QRcodeUtils returns a location list; otherwise the plain map
        // stays on screen.
        List<LocationInfo> locations = QRcodeUtils.getLocationInfos(this);
        if(locations!=null){
            // This dialog stays open until drawLine's MAP_VIEW_COMPLETE or INVALID_POINT message
            // reaches the handler.
            dialog = DialogUtils.getCustomDialog("正在查找当前位置，请稍后",this);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    drawLine();
                }
            });
            ((App)getApplicationContext()).execute(thread);
        }
    }

    /**
     * Runs on a worker thread: it loads the current floor's points and lines into the shared
     * FindWayService, then finds the entry for the car's pid.
     */
    private void drawLine(){
        FindWayService instance = FindWayService.getInstance();
        instance.initWhenLocation(floor.Points, floor.Lines);
        /** 没有对应的坐标点 */
        Line point = instance.getPoint(carLocationInfo.getPid());
        // When the pid is not on this floor, the unmarked map stands in as bitMap, and the handler
        // shows a toast and disables the find button.
        if(point==null){
            handler.sendEmptyMessage(INVALID_POINT);
            bitMap = mapBitmap;
        }else{
            try {
                bitMap = drawMap(point);
                AppLog.i("地图绘制完成，准备刷新地图");
            } catch (Exception e) {
                AppLog.e(e);
            }
            // Sent even when drawing throws, so the dialog still closes; bitMap then keeps
            // whatever value it had before.
            handler.sendEmptyMessage(MAP_VIEW_COMPLETE);
        }

    }

    /**
     * Returns a new bitmap the size of the map with the map copied in and a 72x72 marker placed
     * over it; mapBitmap itself is not changed.
     */
    public Bitmap drawMap(Line point) throws Exception {

        /**
         * 添加车辆位置
         */
        Bitmap _start = BitmapFactory.decodeResource(getResources(),
                R.drawable.search_end);
        Bitmap start = zoomImage(_start, 72, 72);

        // create a bitmap的画笔与地图等同
        Bitmap alterBitmap = Bitmap.createBitmap(mapBitmap.getWidth(),
                mapBitmap.getHeight(), mapBitmap.getConfig());

        // 基于原始位图创建一个可绘制的图片
        Canvas canvas = new Canvas(alterBitmap);
        Paint paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();

        canvas.drawBitmap(mapBitmap, matrix, paint);

        // Both the point and the map's scale are applied before the marker is offset: x gets
        // +14-36 = -22 and y gets +14-72 = -58. This puts the marker's bottom centre 14 pixels
        // right of and below the scaled point.
        canvas.drawBitmap(start, getScaledPosition(point.startPointX) + 14 - 36,
                getScaledPosition(point.startPointY) + 14 - 72, paint);

        canvas.save();
        return alterBitmap;
    }

    /**
     * Maps a coordinate from the full-size map onto the downscaled bitmap; with proportion 4, 1001
     * becomes (1001.5)/4 = 250.375, which truncates to 250.
     */
    private int getScaledPosition(int poi){
        if(proportion!=1){
            return (int)((poi+0.5)/proportion);
        }
        return poi;
    }

    /**
     * Scales a bitmap to an exact size, with each axis scaled independently, so the aspect ratio
     * can change; a 144x144 source gets factors of 0.5 on both axes.
     */
    private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();

        Matrix matrix = new Matrix();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
                matrix, true);

        return bitmap;
    }

    /**
     * Must run before initResources, which shows and hides these views.
     */
    private void findViews() {
        downloadLayout = (LinearLayout) findViewById(R.id.location_no_map);
        mapLayout = (FrameLayout) findViewById(R.id.location_map);
        downloadBtn = (ImageView) findViewById(R.id.location_download_map);
        downloadBtn.setOnClickListener(this);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);
        internetTv = (TextView) findViewById(R.id.location_no_internet);
        findBtn = (Button) findViewById(R.id.location_find_car);
        findBtn.setOnClickListener(this);
        locationTv = (TextView) findViewById(R.id.carLocation);
        modifyLocationBtn = (Button) findViewById(R.id.modifyLocation);
        modifyLocationBtn.setOnClickListener(this);
        mapView = (PhotoView) findViewById(R.id.mapView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initResources() {
        // Map files live in a map subdirectory of the app's internal files directory.
        mPathString = getFilesDir().getAbsolutePath() + "/map";
        // With no saved car location, both the label and the map section are left as the layout
        // defines them.
        carLocationInfo = QRcodeUtils.getCarLocation(this);
        oldLocationInfo = carLocationInfo;
        if(carLocationInfo!=null){
            locationTv.setText("爱车位置：" + carLocationInfo.getFn() + carLocationInfo.getDes() + "附近");
        }

        if(carLocationInfo != null) {
            // The local version record for this park decides the file name; with no record, the
            // download panel is shown and the find button is disabled.
            List<MapVersionInfo> maps = DataSupport.where("parkcode = ?", String.valueOf(carLocationInfo.getParkcode())).find(MapVersionInfo.class);
            if (maps != null && maps.size() > 0) {
                MapVersionInfo map = maps.get(0);
                downloadLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
                buttonEnable(findBtn, true);
                // Same park-code_version pattern that getMapFileName produces, so a downloaded
                // file is found here on the next launch.
                mFileName = mPathString + "/" + map.getParkcode() + "_" + map.getVersion();
                initLocalMap();
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
                buttonEnable(findBtn, false);
            }
        }
    }
    /**
     * Sets the enabled state together with a matching background; padding is then reset to zero
     * because a background drawable can set the view's padding.
     */
    private void buttonEnable(Button button,boolean bl){
        button.setEnabled(bl);
        if(bl){
            button.setBackgroundResource(R.drawable.bg_button);
        }else{
            button.setBackgroundResource(R.drawable.bg_btn_disable);
        }
        button.setPadding(0,0,0,0);
    }

    /**
     * Reads the whole map file into memory, parses all floors and keeps the first floor whose
     * FloorName equals the car's floor name.
     */
    private class InitMapThread extends Thread{
        @Override
        public void run() {
            super.run();
            try {
                FileInputStream fin = new FileInputStream(mFileName);
                byte[] buf = new byte[fin.available()];
                fin.read(buf);
                fin.close();
                // Only the matching floor's map bytes are decoded; the other floors are dropped.
                List<tFloor> floors = tFloor.GetFloors(buf);
                for (int i = 0; i < floors.size(); i++) {
                    tFloor floor = floors.get(i);
                    if (floor.FloorName.equals(carLocationInfo.getFn())) {
                        Search_LocationMainActivity.this.floor = floor;
                        mapBitmap = Bytes2Bitmap(floor.Map);
                        break;
                    }
                }
            } catch (Exception e) {
                AppLog.e(e);
                // Any read, parse or decode failure deletes this park's stored map data through
                // QRcodeUtils.
                QRcodeUtils.deleteMap(mPathString, carLocationInfo.getParkcode());
            }
            // Sent on both success and failure, so the init dialog always closes, and
            // onInitMapfinished decides between the map and a toast.
            handler.sendEmptyMessage(MAP_INIT_COMPLETE);
        }
    }

    /**
     * Must run on the main thread: MAP_START_INIT is queued ahead of the worker's
     * MAP_INIT_COMPLETE, so the dialog opens before it is dismissed.
     */
    private void initLocalMap(){
        App app = (App) getApplication();
        handler.sendEmptyMessage(MAP_START_INIT);
        File f = new File(mFileName);
        // The layout follows whether the file is present, but the worker starts either way; a
        // missing file makes the worker fail, which ends in the no-map toast.
        if (f.exists()) {
            downloadLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            buttonEnable(findBtn, true);
        } else {
            downloadLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
            buttonEnable(findBtn, false);
        }
        app.execute(new InitMapThread());
    }

    /**
     * Returns null for an empty array. Otherwise it decodes at full size, or downscaled when the
     * data is over 600 KB; it also records the screen width and sets the proportion field used for
     * drawing.
     */
    public Bitmap Bytes2Bitmap(byte[] bytes) {
        Bitmap bitmap = null;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        if (bytes.length != 0) {
            InputStream isBm = new ByteArrayInputStream(bytes);
            try {
                // For a ByteArrayInputStream this is the total byte count, so 614400 bytes is the
                // threshold.
                int length = isBm.available();
                if(length>600*1024){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inTargetDensity = dm.densityDpi;
                    options.inScaled = true;//用于 Options.inDensity 和/或 Options.inTargetDensity 如果被设置为true，缩放绘制和/或加载时会启用像素数目
                    proportion = 2;
                    // Integer division: a 320 dpi screen gives 2, which is below 3, so the
                    // proportion is 4 (inDensity 1280 against target 320, a quarter of each side).
                    // A 480 dpi screen gives 3, so the proportion is 2 and the map is decoded at
                    // half size.
                    if(dm.densityDpi/160<3){
                        proportion = 4;
                    }
                    options.inDensity = dm.densityDpi * proportion;//要创建的位图的像素密度
                    return BitmapFactory.decodeStream(isBm, null,options);//按缩放参数解码大图
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached for maps of 600 KB or less, or when available() throws; proportion is then
            // left at its earlier value.
            bitmap = BitmapFactory.decodeStream(isBm);
        }

        return bitmap;
    }

    /**
     * Main-thread dispatcher for all worker results and API callbacks; it is created on the
     * activity's thread, so its callbacks may update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
            switch (msg.what){
                case MAP_START_INIT:
                    dialog = DialogUtils.getCustomDialog("正在初始化地图……", Search_LocationMainActivity.this);
                    break;
                case MAP_INIT_COMPLETE:
                    onInitMapfinished();
                    break;
                case MAP_START_DOWNLOAD:
                    progressWheel.resetCount();
                    progressWheel.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    break;

                case MAP_DOWNLOAD_COMPLETE:
                    initLocalMap();
                    break;
                case MAP_VIEW_COMPLETE:
                    updateViews();
                    break;
                case MAP_GET_VERSION:
                    // msg.obj carries the raw JSON text that GetMapVersionApi delivers for the
                    // MAP_GET_VERSION code.
                    onGetMapversion(msg.obj.toString());
                    break;
                case INVALID_POINT:
                    ToastUtils.showWithShortTime("无效位置，请扫描其他二维码", Search_LocationMainActivity.this);
                    buttonEnable(findBtn, false);
                    break;
                case MAP_DOWNLOAD_FAIL:
                    progressWheel.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.VISIBLE);
                    ToastUtils.showWithShortTime("地图下载失败！", Search_LocationMainActivity.this);
                    break;

            }
        }
    };

    /**
     * Runs on a worker thread. It downloads the whole map into memory, writes it to the
     * park-code_version file, replaces the park's version record and then triggers initialisation.
     * Any exception reaches the caller, which reports MAP_DOWNLOAD_FAIL.
     */
    private void downloadUpdateFile(MapVersionInfo mapInfo) throws Exception {
        handler.sendEmptyMessage(MAP_START_DOWNLOAD);


        String mDown_url = Constants.ServiceURL_MAP + "Service/GetOfflineMap?parkCode=" + mapInfo.getParkcode() + "&version=" + mapInfo.getVersion();
        // The local variable hides the field with the same name; the field was already set to the
        // same path in onGetMapversion, and initLocalMap reads it once the download finishes.
        String mFileName =  getMapFileName(mapInfo.getParkcode(), mapInfo.getVersion());
        URL url = new URL(mDown_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(20000);
        httpURLConnection.setReadTimeout(20000);
        int totalSize = httpURLConnection.getContentLength();
        // Only a 404 status is turned into an exception here; other errors come from
        // getInputStream or the reads.
        if (httpURLConnection.getResponseCode() == 404) {
            throw new Exception("fail!");
        }
        InputStream inputStream = httpURLConnection.getInputStream();
        ByteArrayOutputStream temp = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int offset = 0, readsize;
        int sead = 0;
        while ((readsize = inputStream.read(buffer)) != -1) {
            temp.write(buffer, 0, readsize);
            offset += readsize;
            if (offset % (20000) > sead) {
                sead = offset % (1000);
                // The wheel takes degrees of a full circle and the label takes percent; 10000 of
                // 40000 bytes gives 90 and 25%.
                progressWheel.setProgress(offset*360 / totalSize);
                progressWheel.setText(offset*100 / totalSize 	+ "%");
            }
        }
        if (httpURLConnection != null)
            httpURLConnection.disconnect();
        inputStream.close();

        File file = new File(mPathString);
        if (!file.exists()) {
            // The map directory may not exist on the first download, and FileOutputStream cannot
            // create parent directories.
            file.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(mFileName);
        fos.write(temp.toByteArray());
        fos.close();
        // Deletes older version rows for this park before saving, so initResources finds just this
        // version at index 0.
        DataSupport.deleteAll(MapVersionInfo.class, "parkcode = ?", mapInfo.getParkcode());
        mapInfo.saveThrows();
        Message downLoadMsg = new Message();
        downLoadMsg.what = MAP_DOWNLOAD_COMPLETE;
        handler.sendMessage(downLoadMsg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Download first asks the server for the current version; the actual download starts
            // from onGetMapversion.
            case R.id.location_download_map:
                onSC_SweepRecordDownLoadMap();
                getMapVersion();
                break;
            case R.id.location_find_car:
                onSC_SweepRecordFind();
                Intent intent0 = new Intent(this, LS_SearchCarActivity.class);
                // The result for this request hands the map bitmap to the car search screen.
                startActivityForResult(intent0, LOCATION_GET_OWNER_LOCATION);
                break;
            case R.id.modifyLocation:
                DialogUtils.showMsgDialog(this, "您之前标记的车辆位置将被清除。", "清除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSC_SweepRecordModify();
                        // Clears every saved location row before the user picks a new one; the
                        // returned result then reloads it through QRcodeUtils.
                        DataSupport.deleteAll(LocationInfo.class);
                        Intent intent = new Intent(Search_LocationMainActivity.this, LS_LocationActivity.class);
                        startActivityForResult(intent, LOCATION_GET_CAR_LOCATION);
                    }
                });
                break;
        }
    }

    /**
     * Parses the version reply, and only when errorcode is 0 does it start the download on the app
     * executor. A missing key, a non-zero code or an invalid file name all end in the failure
     * toast.
     */
    private void onGetMapversion(String json){
        try{
            JSONObject obj = new JSONObject(json);
            final MapVersionInfo mapVersionInfo = new MapVersionInfo();
            mapVersionInfo.setParkcode(obj.getString("parkcode"));
            mapVersionInfo.setParkname(obj.getString("parkname"));
            mapVersionInfo.setVersion(obj.getString("version"));
            if (obj.getInt("errorcode")==0) {
                mFileName = getMapFileName(obj.getString("parkcode"), obj.getString("version"));
               Thread thread = new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           downloadUpdateFile(mapVersionInfo);
                       } catch (Exception e) {
                           e.printStackTrace();
                           handler.sendEmptyMessage(MAP_DOWNLOAD_FAIL);
                       }
                   }
               });
                App app = (App)getApplicationContext();
                app.execute(thread);
                return;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        ToastUtils.showWithShortTime("获取地图失败！",this);
    }

    /**
     * Builds the map path and rejects any park code or version that does not resolve to a file
     * directly inside the map directory; a name containing "../" has a different canonical parent
     * and throws IOException.
     */
    private String getMapFileName(String parkcode, String version) throws IOException {
        String name = parkcode + "_" + version;
        File base = new File(mPathString).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!base.equals(file.getParentFile())) {
            throw new IOException("Invalid map file name: " + name);
        }
        return mPathString + "/" + name;
    }

    private void getMapVersion(){
        GetMapVersionApi mapVersionApi = new GetMapVersionApi(handler,getApplication());
        // Requires a car location; the reply comes back through the handler with code
        // MAP_GET_VERSION.
        mapVersionApi.get(carLocationInfo.getParkcode(), MAP_GET_VERSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode==LOCATION_GET_CAR_LOCATION){
                carLocationInfo = QRcodeUtils.getCarLocation(this);
                // A non-zero comparison means the user picked a different location, and an
                // unchanged location leaves the map as it is.
                int temp = oldLocationInfo.compareTo(carLocationInfo);
                if (temp!=0){
                    // On the same floor only the marker is redrawn on the loaded bitmap; a
                    // different floor needs the map file parsed again so that floor's image is
                    // selected, using the current mFileName.
                    if(oldLocationInfo.getFn().equals(carLocationInfo.getFn())){
                        onDrawPrepare();
                        oldLocationInfo=carLocationInfo;
                    }else {
                        initLocalMap();  //重新初始化地图，绘制路线
                        oldLocationInfo=carLocationInfo;
                    }
                }
            }else if(requestCode==LOCATION_GET_OWNER_LOCATION){
                Intent intent = new Intent(this,Search_CarMainActivity.class);
                // Puts the decoded map bitmap into the intent for the search screen, then this
                // activity closes.
                intent.putExtra("map",mapBitmap);
                startActivity(intent);
                finish();
            }

        }else{
            // When a picker is cancelled, a location that was cleared earlier leaves nothing to
            // show, so the screen returns to the main activity.
            carLocationInfo = QRcodeUtils.getCarLocation(this);
            if(carLocationInfo==null){
                RedirectUtil.redirectToMainActivity(this);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        RedirectUtil.redirectToMainActivity(this);
        finish();
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Network status only matters while the download panel is visible; other connectivity
            // changes are ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && downloadLayout.getVisibility() == View.VISIBLE) {
                changeInternetStatus();
            }
        }
    };

    private void changeInternetStatus() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        // Counts the network as up only when there is an active network that reports itself
        // available; the notice is hidden in that case and shown otherwise.
        if (netInfo != null && netInfo.isAvailable()) {
            internetTv.setVisibility(View.GONE);
        } else {
            internetTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and recycles both bitmaps so their pixel
        // memory is released with the activity.
        super.onDestroy();
        if (myNetReceiver != null) {
            unregisterReceiver(myNetReceiver);
        }
        if (bitMap!=null){
           bitMap.recycle();
            bitMap=null;
        }
        if(mapBitmap!=null){
            mapBitmap.recycle();
            mapBitmap=null;
        }
        floor =null;
        System.gc();
    }
}
