/*
 * Shows the route from the user's scanned position to the parked car on an offline floor map. On
 * creation it reads the stored car location and looks up the saved map version for that car park.
 * If the map file exists, it is parsed on a worker thread, the floor matching the car is picked
 * and its image decoded; otherwise a download first asks the server for the version, then fetches
 * and stores the file. Once the map is ready it checks the stored car and owner positions,
 * computes a path with FindWayService on another thread, and draws it onto a copy of the floor
 * image. Worker threads report back only through the handler, which updates views on the main
 * thread.
 */
package com.wellevex.bokexia.ui.activity.search;

import com.wellevex.bokexia.common.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.GetMapVersionApi;
import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.search.FindWayService;
import com.wellevex.bokexia.search.Line;
import com.wellevex.bokexia.search.LocationInfo;
import com.wellevex.bokexia.search.tFloor;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Search_CarMainActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Message codes switched on by the handler; INVALID_POINT carries any toast text, not only
	 * errors, and GET_COUPON_INFO carries the GiftInfo result.
	 */
	private static final int MAP_INIT_COMPLETE = 1;
	private static final int MAP_DOWNLOAD_COMPLETE = 2;
	private static final int MAP_DOWLOADING_INFO = 3;
	private static final int MAP_START_INIT = 4;
	private static final int MAP_START_DOWNLOAD = 5;
	private static final int MAP_GET_VERSION = 6;
	private static final int MAP_VIEW_COMPLETE = 7;
	protected static final int INVALID_POINT = 8;
	protected static final int GET_COUPON_INFO = 9;
	private static final int MAP_DOWNLOAD_FAIL = 10;
	/**
	 * Request code for the replan screen; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int LOCATION_REPLAN_LOCATION = 1003;
	
	private CustomProgressDialog dialog = null;
	
	private TextView replanIv;//重新规划
	
	private TextView carLocationTv;//爱车位置
	private Button completeBtn;//寻车结束
	
	private LinearLayout downloadLayout;//没有地图图片
	private RelativeLayout mapLayout;
	private ImageView downloadBtn;//下载
	
	private ProgressWheel progressWheel;//正在下载
	private TextView internetTv;//无网
	
	private PhotoView mapView;//地图
	/**
	 * Floor image with the route drawn on it, produced by drawMap, shown by updateViews and
	 * rotated by rotateImage.
	 */
	private Bitmap bitMap;
	
	private String mFileName;
	private String mPathString;
	private tFloor floor;
	/**
	 * Plain floor image, either passed in the launching intent under "map" or decoded from the map
	 * file; drawMap copies it rather than drawing on it.
	 */
	private Bitmap mapBitmap;
	
	private LocationInfo carLocationInfo;//车的坐标
	private LocationInfo ownerLocationInfo;//用户的坐标
	/**
	 * Owner position seen by the last isValid call; onActivityResult compares a rescanned position
	 * against it to decide whether to replan.
	 */
	private LocationInfo oldOwnerLocationInfo;
	
	private NA_GetGiftInfoApi couponInfoApi;
	
	private OrientationEventListener eventListener;
	/**
	 * Last rotation applied, in degrees; the image is rotated again only when a new reading
	 * differs from it.
	 */
	private int mOrientationCompensation;
	private int mOrientation = 0;
	
	/**
	 * Display width in pixels, set only in Bytes2Bimap and used to cap the zoom.
	 */
	private float screenWidth;
	/**
	 * Divisor from floor coordinates to pixels of mapBitmap; stays 1 unless Bytes2Bimap decoded a
	 * large image at reduced size.
	 */
	private int proportion = 1;
	
	/**
	 * Runs on the main thread; each message first dismisses any showing progress dialog, so a
	 * dialog opened for one step is closed by whatever message arrives next.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			switch(msg.what){
			case MAP_INIT_COMPLETE:
				onInitMapfinished();
				break;
			case MAP_DOWNLOAD_COMPLETE:
				initLocalMap();
				break;
			case MAP_DOWLOADING_INFO:
				updateProgressInfo(msg);
				break;
			case MAP_START_INIT:
				dialog = DialogUtils.getCustomDialog("正在初始化地图……", Search_CarMainActivity.this);
				break;
			case MAP_START_DOWNLOAD:
				progressWheel.resetCount();
				progressWheel.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
				break;
			case MAP_GET_VERSION:
				onGetMapversion(msg.obj.toString());
				break;
			case MAP_VIEW_COMPLETE:
				updateViews();
				break;
			case NA_GetGiftInfoApi.GIFT_ERROR:// 返回
				onBackPressed();
				break;
			case INVALID_POINT:
				ToastUtils.showWithShortTime(msg.obj.toString(), Search_CarMainActivity.this);
				break;
			case GET_COUPON_INFO:
				RedirectUtil.redirectToCouponActivity(Search_CarMainActivity.this, (GiftInfo) msg.obj, 2);
				finish();
				break;
			case MAP_DOWNLOAD_FAIL:
				progressWheel.setVisibility(View.GONE);
				downloadBtn.setVisibility(View.VISIBLE);
				ToastUtils.showWithShortTime("地图下载失败！", Search_CarMainActivity.this);
				break;
			}
			
		}
	};
	/**
	 * Refreshes the no-network label on connectivity changes, but only while the download panel is
	 * visible.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(downloadLayout.getVisibility() == View.VISIBLE) {
					changeInternetStatus();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_act_carmain);
		
		// findViews must run before initResources, which writes the location label and toggles the
		// download and map layouts.
		findViews();
		initTopBar();
		initResources();
		
		// Rounds each reading against the previous one, adds the display rotation and wraps at
		// 360; a rounded 90 with display rotation 0 gives 90, which rotateImage turns into a
		// 270-degree pre-rotation. Unknown readings are ignored.
		eventListener = new OrientationEventListener(this){
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				mOrientation = RoundUtil.roundOrientation(orientation,
						mOrientation);
				int orientationCompensation = (mOrientation + RoundUtil
						.getDisplayRotation(Search_CarMainActivity.this)) % 360;
				if (mOrientationCompensation != orientationCompensation) {
					mOrientationCompensation = orientationCompensation;
					rotateImage(mOrientationCompensation);
				}
			}
		};
	}
	/**
	 * Does nothing until a route image exists; it shows a rotated copy and leaves bitMap itself
	 * unrotated, so each rotation starts from the unrotated image.
	 */
	private void rotateImage(int rotate) {
		if (bitMap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.preRotate(360 - rotate);
		Bitmap mBitmap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(),
				bitMap.getHeight(), matrix, true);
		mapView.setImageBitmap(mBitmap);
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
		BaseHeader baseHeader = (BaseHeader) this
				.findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("寻车路径");

		baseHeader
				.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

					@Override
					public void onRightBtnClick() {
					}

					@Override
					public void onLeftBtnClick() {
						// Goes to the main screen without finishing this one, unlike
						// onBackPressed.
						RedirectUtil.redirectToMainActivity(Search_CarMainActivity.this);
					}
				});
	}
	/**
	 * Runs after InitMapThread; both the matched floor and its image are required, otherwise the
	 * user is told the car park has no map data. When the image is wider than the screen the zoom
	 * ceiling is twice the width ratio, e.g. 2160 / 1080 = 2 gives a max scale of 4.
	 */
	private void onInitMapfinished() {
		if (floor != null && mapBitmap != null) {
			float a = mapBitmap.getWidth() / screenWidth;
			if (a > 1)
				mapView.setMaxScale(2 * a);
			mapView.setImageBitmap(mapBitmap);
			// Planning starts only after the plain map is shown, so a rejected or failed plan
			// still leaves the map visible.
			onDrawPrepare();
		} else {
			ToastUtils.showWithShortTime(
					"该停车场没有地图数据", Search_CarMainActivity.this);
		}
	}

	private void updateViews(){
		mapView.setImageBitmap(bitMap);
	}
	
	/**
	 * Planning runs only when isValid returns 1; the dialog opened here is closed by the first
	 * handler message drawLine sends.
	 */
	private void onDrawPrepare(){
		List<LocationInfo> locations = QRcodeUtils.getLocationInfos(this);
		if(locations != null) {//必须有位置信息
			if(isValid(locations) == 1) {//有效数据
				dialog = DialogUtils.getCustomDialog("正在规划路径，请稍后", this, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						drawLine();
					}
				}).start();
			}
		} 
		
	}
	
	/**
	 * Runs on a worker thread and touches no views; results go out as INVALID_POINT toasts and a
	 * final MAP_VIEW_COMPLETE. The path service is re-initialised with the current floor's points
	 * and lines on every call.
	 */
	private void drawLine() {
		FindWayService instance = FindWayService.getInstance();
		instance.init(floor.Points, floor.Lines);
		List<Line> lines = new ArrayList<Line>();
		Line carLine = instance.getPoint(carLocationInfo.getPid());
		// An unknown car point ends the run with only a toast, so no MAP_VIEW_COMPLETE is sent.
		if (carLine == null) {
			handler.obtainMessage(INVALID_POINT, "无效位置，请扫描其他二维码!").sendToTarget();
			return;
		}
		// Car and owner at the same spot: only the car's segment is drawn, and with a single
		// segment drawMap places just the end marker.
		if (carLocationInfo.compareTo(ownerLocationInfo) == 0) {
			
			handler.obtainMessage(INVALID_POINT, "你的爱车就在您的附近!").sendToTarget();
			// 用户与车位置相同 只显示车
			Line line = instance.getPoint(carLocationInfo.getPid());
			if (line == null)
				return;
			lines.add(line);
		} else {
			// If the owner point or the best-way search fails, the car's own segment is drawn
			// alone after the toast.
			Line owenrLine = instance.getPoint(ownerLocationInfo.getPid());
			if (owenrLine == null) {
				handler.obtainMessage(INVALID_POINT, "无效位置，请扫描其他二维码!")
						.sendToTarget();
				lines.add(carLine);
			} else {
				// 计算绘点数组	
				List<Line> linesTemp = instance.GetBestWay(ownerLocationInfo.getPid(), carLocationInfo.getPid(), this);
				if (linesTemp == null) {
					handler.obtainMessage(INVALID_POINT, "无效位置，请扫描其他二维码!")
							.sendToTarget();
					lines.add(instance.getPoint(carLocationInfo.getPid()));
				} else {
					lines.addAll(linesTemp);
				}
			}
		}
		// A drawing failure, such as an empty list from the path search, is logged and bitMap
		// keeps its earlier value; MAP_VIEW_COMPLETE is still sent, so updateViews shows whatever
		// bitMap holds.
		try {
			bitMap = drawMap(lines);
			handler.obtainMessage(INVALID_POINT, "您可以参考车位编号确认方向")
					.sendToTarget();
		} catch (Exception e) {
			AppLog.e(e);
		}
		handler.sendEmptyMessage(MAP_VIEW_COMPLETE);
	}
	
	
	/**
	 * 画出路径
	 * 
	 * @param lines
	 *            地图上的线段集合
	 * @return
	 * @throws Exception
	 */
	public Bitmap drawMap(List<Line> lines) throws Exception {
		// Copies mapBitmap onto a new bitmap of the same size and config, strokes each segment in
		// red, then places the markers; every coordinate is scaled by getScaledPosition and
		// shifted by 14 pixels.
		int width = 4;// 设置画笔粗细
		int color = Color.RED;
		Resources res = getResources();
		Bitmap _start = BitmapFactory.decodeResource(res, R.drawable.search_begin);
		Bitmap _end = BitmapFactory.decodeResource(res, R.drawable.search_end);
		Bitmap start = zoomImage(_start, 72, 72);
		Bitmap end = zoomImage(_end, 72, 72);
		Bitmap alterBitmap = Bitmap.createBitmap(mapBitmap.getWidth(), mapBitmap.getHeight(), mapBitmap.getConfig());

		Canvas canvas = new Canvas(alterBitmap);
		Paint paint = new Paint(Paint.DITHER_FLAG);// 创建画笔
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);// 画笔粗细
		paint.setColor(color);
		paint.setAntiAlias(true);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(mapBitmap, matrix, paint);
		for (Line item : lines) {
			canvas.drawLine(getScaledPosition(item.startPointX) + 14,
					getScaledPosition(item.startPointY) + 14, 
					getScaledPosition(item.endPointX) + 14, 
					getScaledPosition(item.endPointY) + 14, 
					paint);// 在画布上绘制线
		}

		// Markers are 72 pixels and are offset by half their width and their full height so their
		// bottom centre sits on the point: a scaled end point of (200, 300) becomes (214, 314) and
		// the marker is drawn from (178, 242). The start marker is added only when there is more
		// than one segment; an empty list throws here.
		canvas.drawBitmap(end, getScaledPosition(lines.get(lines.size() - 1).endPointX)
				+ 14 - 36, 
				getScaledPosition(lines.get(lines.size() - 1).endPointY)
				+ 14 - 72, paint);
		if(lines.size() > 1) {
			canvas.drawBitmap(start, getScaledPosition(lines.get(0).startPointX) 
					+ 14 - 36,
					getScaledPosition(lines.get(0).startPointY) 
					+ 14 - 72, paint);
		}
		canvas.save();
		return alterBitmap;
	}
	
	/**
	 * Maps floor coordinates to decoded-image pixels; with proportion 4, a coordinate of 1000
	 * gives 1000.5 / 4 = 250.125, truncated to 250.
	 */
	private int getScaledPosition(int poi) {
		if (proportion != 1) {
			return (int) ((poi + 0.5) / proportion);
		} else {
			return poi;
		}
	}
	
	/**
	 * 缩放图片
	 * 
	 * @param bgimage
	 *            原始位图
	 * @param newWidth
	 *            缩放后宽度
	 * @param newHeight
	 *            缩放后高度
	 * @return
	 */
	private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		// Each axis is scaled on its own, so a 144 by 96 icon gets factors 0.5 and 0.75 and ends
		// up 72 by 72.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
		return bitmap;
	}
	/**
	 * 检查数据是否有效
	 * @param locations 定位数据
	 * @return 0：没有车辆位置 -1： 定位信息异常 1：有效 -2：楼层不同
	 */
	private int isValid(List<LocationInfo> locations) {
		// Picks the car (type 1) and owner (type 2) entries; if there are duplicates, the last
		// entry of each type wins. It sets carLocationInfo, ownerLocationInfo and
		// oldOwnerLocationInfo, and each failing case shows its own message.
		boolean existCarLocation = false;
		boolean existOwnerLocation = false;
		for(LocationInfo item : locations) {
			if(item.getType() == 1) {
				existCarLocation = true;
				carLocationInfo = item;
			} 
			if(item.getType() == 2) {
				existOwnerLocation = true;
				ownerLocationInfo = item;
				oldOwnerLocationInfo = item;
			}
		}
		if(!existCarLocation) {
			// With no car entry, stored LocationInfo rows are deleted through
			// DataSupport.deleteAll before returning 0.
			DataSupport.deleteAll(LocationInfo.class, "");
			ToastUtils.showWithShortTime("没有找到车辆位置信息", this);
			return 0;
		} else if(!existOwnerLocation) {
			ToastUtils.showWithShortTime("位置信息获取失败，请重新扫描", this);
			return -1;
		} else if(!carLocationInfo.getFn().equals(ownerLocationInfo.getFn())) {
			String carFloor = carLocationInfo.getFn();
			String ownerFloor = ownerLocationInfo.getFn();
			String msg = "您的爱车在" + carFloor + ",您在：" + ownerFloor + "，请先到达"
					+ carFloor + "，再执行扫描";
			DialogUtils.showConfirmDialog(this, msg, false);
			return -2;
		} else {
			return 1;
		}
	}
	
	private void findViews() {
		// mPathString is set here as well because the map file names built later all live under
		// it.
		mPathString = getFilesDir().getAbsolutePath()+"/map";
		replanIv = (TextView) findViewById(R.id.search_replan);
		carLocationTv = (TextView) findViewById(R.id.carLocation);
		replanIv.setOnClickListener(this);
		
		completeBtn = (Button) findViewById(R.id.location_find_car_over);
		completeBtn.setOnClickListener(this);
		
		downloadLayout = (LinearLayout) findViewById(R.id.location_no_map);
		mapLayout = (RelativeLayout) findViewById(R.id.layout_map);
		downloadBtn = (ImageView) findViewById(R.id.location_download_map);
		downloadBtn.setOnClickListener(this);

		progressWheel = (ProgressWheel) findViewById(R.id.progress_bar);
		internetTv = (TextView) findViewById(R.id.location_no_internet);
		
		mapView = (PhotoView) findViewById(R.id.mapView);
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The label is set once right away instead of waiting for the first broadcast.
		registerReceiver(myNetReceiver, mFilter);
		changeInternetStatus();
	}

	private void initResources() {
		mPathString = getFilesDir().getAbsolutePath()+"/map";
		// Without a stored car location nothing else is set up, and both layouts stay as inflated.
		carLocationInfo = QRcodeUtils.getCarLocation(this);
		if(carLocationInfo != null) {
			carLocationTv.setText("爱车位置：" + carLocationInfo.getFn() + carLocationInfo.getDes() + "附近");
			// A map passed by the caller skips decoding later, but InitMapThread still parses the
			// file to find the floor.
			mapBitmap = getIntent().getParcelableExtra("map");
			List<MapVersionInfo> maps = DataSupport.where("parkcode = ?", 
					carLocationInfo.getParkcode()).find(MapVersionInfo.class);
			// Only the first MapVersionInfo row for this car park is used; the file name has the
			// form map dir/parkcode_version.
			if(maps != null && maps.size()>0) {
				MapVersionInfo map = maps.get(0);
				downloadLayout.setVisibility(View.GONE);
				mapLayout.setVisibility(View.VISIBLE);
				mFileName = mPathString + "/"+map.getParkcode() 
						+ "_" + map.getVersion();
				initLocalMap();
			} else {
				downloadLayout.setVisibility(View.VISIBLE);
				mapLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Shared by startup and MAP_DOWNLOAD_COMPLETE and relies on mFileName already naming the file;
	 * it re-reads the car location so floor matching uses the latest stored value.
	 */
	private void initLocalMap() {		
		App app = (App) getApplication();
		handler.sendEmptyMessage(MAP_START_INIT);
		carLocationInfo = QRcodeUtils.getCarLocation(this);
		if (!new File(mFileName).exists()) {
			downloadLayout.setVisibility(View.VISIBLE);
			mapLayout.setVisibility(View.GONE);
		} else {
			downloadLayout.setVisibility(View.GONE);
			mapLayout.setVisibility(View.VISIBLE);
			app.execute(new InitMapThread());
		}
	}
	/**
	 * Reads the whole map file into memory, parses its floors and keeps the one whose name equals
	 * the car's floor. Every path through run, including a caught exception, ends with one
	 * MAP_INIT_COMPLETE, and onInitMapfinished reports the case where no floor matched.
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
				// 选择对应楼层的地图数据 与车辆二维码的位置对应的地图编号区相同
				List<tFloor> floors = tFloor.GetFloors(buf);
				for (int i = 0; i < floors.size(); i++) {
					tFloor floor = floors.get(i);
					if (floor.FloorName.equals(carLocationInfo.getFn())) {
						Search_CarMainActivity.this.floor = floor;
						if (mapBitmap != null) {
							handler.sendEmptyMessage(MAP_INIT_COMPLETE);
							return;
						} else {
							mapBitmap = Bytes2Bimap(floor.Map);
						}
						break;
					}
				}
			} catch (Exception e) {
				// A file that fails to read or parse is deleted, so the next initLocalMap finds no
				// file and shows the download panel.
				AppLog.e(e);
				// 删除当前地图文件
				new File(mFileName).delete();
			}
			handler.sendEmptyMessage(MAP_INIT_COMPLETE);
		}
	}
	/**
	 * Inputs over 300 << 11 = 614400 bytes are decoded at reduced size by declaring the source
	 * density as proportion times the screen density. At 480 dpi, 480 / 160 = 3 keeps proportion
	 * at 2 and halves each side; at 320 dpi the quotient 2 is below 3, so proportion becomes 4 and
	 * each side is quartered. Empty input returns null.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		Bitmap bitmap = null;
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels; // 屏幕宽度
		if (b.length != 0) {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(b);

			try {
				// 大图按比例缩小解码
				if (inputStream.available() > 300 << 11) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTargetDensity = displayMetrics.densityDpi;
					options.inScaled = true;
					proportion = 2;
					if (displayMetrics.densityDpi / 160 < 3)
						proportion = 4;
					options.inDensity = displayMetrics.densityDpi * proportion;
					return BitmapFactory.decodeStream(inputStream, null, options);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached for inputs at or under the threshold, or when the scaled branch threw;
			// decodes at full size.
			bitmap =  BitmapFactory.decodeStream(inputStream);
		}
		return bitmap;
	}
	
	/**
	 * The percentage is computed in double, so 512 of 2048 bytes shows 25.0.
	 */
	private void updateProgressInfo(Message msg) {
		if(dialog != null && dialog.isShowing()) {
			int currentSize = msg.getData().getInt("current");
			double totalSize = msg.getData().getInt("total");
			dialog.setText("地图下载中……"+currentSize/totalSize*100 + "%");
		}
	}

	/**
	 * Runs on the worker thread started by onGetMapversion and lets any failure propagate, which
	 * there becomes MAP_DOWNLOAD_FAIL. It buffers the whole response in memory, writes the file,
	 * replaces this car park's version rows with mapInfo, then sends MAP_DOWNLOAD_COMPLETE.
	 */
	private void downloadUpdateFile(MapVersionInfo mapInfo) throws Exception {
		handler.sendEmptyMessage(MAP_START_DOWNLOAD);
		String mDown_url = Constants.ServiceURL_MAP + "Service/GetOfflineMap" 
				+ "?parkCode="+ mapInfo.getParkcode() + "&version=" + mapInfo.getVersion();
		// This local shadows the field; onGetMapversion sets the field to the same path before
		// starting the thread, so initLocalMap opens the file written here.
		String mFileName = mPathString+"/" + mapInfo.getParkcode() + "_" + mapInfo.getVersion();
		if (!isInMapDir(mFileName)) {
			throw new Exception("fail!");
		}
		URL url = new URL(mDown_url);

		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(20000);
		httpURLConnection.setReadTimeout(20000);

		int totalSize = httpURLConnection.getContentLength();
		// Only 404 is treated as a failing status here.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}

		InputStream inputStream = httpURLConnection.getInputStream();

		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readsize = 0;
		int offset = 0;
		int sead = 0;
		while ((readsize = inputStream.read(buffer)) != -1) {
			temp.write(buffer, 0, readsize);
			offset += readsize;
			// Progress is pushed when offset % 20000 exceeds sead, which is then set to offset %
			// 1000. With 1024-byte reads, offset 1024 updates and sets sead to 24, then 2048
			// updates and sets it to 48. The wheel gets offset * 360 / totalSize degrees and the
			// label a whole percent.
			if (offset % 20000 > sead) {
				sead = offset % 1000;
				progressWheel.setProgress(offset * 360 / totalSize);
				progressWheel.setText(offset * 100 / totalSize + "%");
			}
		}
		if (httpURLConnection != null)
			httpURLConnection.disconnect();
		inputStream.close();

		File file = new File(mPathString);
		if(!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(mFileName);
		fos.write(temp.toByteArray());
		fos.close();
		// 删除该停车场所有地图信息
		DataSupport.deleteAll(MapVersionInfo.class, "parkcode = ?", mapInfo.getParkcode());
		mapInfo.saveThrows();
		Message downLoadMsg = new Message();
		downLoadMsg.what = MAP_DOWNLOAD_COMPLETE;
		handler.sendMessage(downLoadMsg);
	}
	@Override
	public void onBackPressed() {
		RedirectUtil.redirectToMainActivity(this);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The route is redrawn only when the rescanned owner position differs from the one isValid
		// last saw; onDrawPrepare re-reads all stored locations, so isValid then sets the owner
		// fields again.
		if(resultCode == RESULT_OK && requestCode == LOCATION_REPLAN_LOCATION) {
			 ownerLocationInfo = QRcodeUtils.getOwnerLocation(this);
			 if(oldOwnerLocationInfo != null && oldOwnerLocationInfo.compareTo(ownerLocationInfo) != 0) {
				 onDrawPrepare();
			 }
		}
	}
	
	
	/**
	 * Parses the version reply for parkcode, parkname, version and errorcode. The download starts
	 * only when errorcode is 0 and the derived path stays inside the map directory; every other
	 * outcome, including a JSON error that deletes this car park's map, ends with the failure
	 * toast.
	 */
	private void onGetMapversion(String str) {
		try {
			JSONObject obj = new JSONObject(str);
			// MapVersionInfo保存成图库
			final MapVersionInfo mapVersionInfo = new MapVersionInfo();
			mapVersionInfo.setParkcode(obj.getString("parkcode"));
			mapVersionInfo.setParkname(obj.getString("parkname"));
			mapVersionInfo.setVersion(obj.getString("version"));
			if (obj.getInt("errorcode") == 0 && isInMapDir(mPathString + "/"
					+ mapVersionInfo.getParkcode() + "_" + mapVersionInfo.getVersion())) {
				mFileName = mPathString + "/" + obj.getString("parkcode") 
						+ "_" + obj.getString("version");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							downloadUpdateFile(mapVersionInfo);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MAP_DOWNLOAD_FAIL);
						}
					}
				}).start();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 删除当前地图文件
			QRcodeUtils.deleteMap(mPathString, carLocationInfo.getParkcode());
		}
		ToastUtils.showWithShortTime("获取地图失败！", this);
	}
	
	/**
	 * Canonical paths resolve ".." and links first, so a name like map/../x lands beside the map
	 * directory and gives false, as does the directory itself, because a separator must follow the
	 * base. An IOException also gives false.
	 */
	private boolean isInMapDir(String fileName) {
		try {
			String base = new File(mPathString).getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * The reply returns to the handler as MAP_GET_VERSION, whose obj reaches onGetMapversion as a
	 * string.
	 */
	private void getMapVersion(){
		GetMapVersionApi mapVersionApi = new GetMapVersionApi(handler, getApplication());
		mapVersionApi.get(carLocationInfo.getParkcode(), MAP_GET_VERSION);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.location_download_map:
			onSC_SweepRecordDownLoadMap();
			getMapVersion();
			break;
		case R.id.search_replan:
			Intent intent = new Intent(this, LS_SearchCarActivity.class);
			startActivityForResult(intent, LOCATION_REPLAN_LOCATION);
			break;
		case R.id.location_find_car_over:
			onSC_SweepRecordFindFinish();
			// Stored locations are deleted before choosing where to go, so the next visit starts
			// with no scans.
			DataSupport.deleteAll(LocationInfo.class);
			// Skips the gift lookup when the coupon_search type is nonzero or there is no network;
			// otherwise GET_COUPON_INFO later opens the coupon screen and finishes, and the API
			// object is reused across clicks.
			if(LocalStorage.couponType(this, "coupon_search") != 0 || !NetWorkUtils.isNetworkConnected(this)){
				onBackPressed();
			}else{
				if(couponInfoApi == null){
					couponInfoApi = new NA_GetGiftInfoApi(handler, getApplication());
				}
				couponInfoApi.get(GET_COUPON_INFO, 2);
				dialog = DialogUtils.getCustomDialog("正在获取...", this);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void changeInternetStatus() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		// The label is hidden only when an active network exists and reports itself available.
		if(netInfo != null && netInfo.isAvailable()) {
			internetTv.setVisibility(View.GONE);
		}else{
			internetTv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in findViews; both bitmaps are recycled and floor is
		// dropped.
		if (myNetReceiver != null) {
			unregisterReceiver(myNetReceiver);
		}
		if (bitMap != null) {
			bitMap.recycle();
			bitMap = null;
		}
		if (mapBitmap != null) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
		floor = null;
	}
}
