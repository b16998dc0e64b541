/*
 * Shows one parking lot passed in the launching intent as a serialized ParkBase, fills the summary
 * from it, then requests more detail, whose reply arrives on the shared handler. From this screen
 * the user can open the fee page, start navigation, or open the lot's offline mini-map. A mini-map
 * that is not yet stored locally is fetched in two steps: the server is first asked for its
 * version, then the file is downloaded on a background thread. The handler is the single meeting
 * point: API replies and download progress, completion and failure all come back to it as messages
 * keyed by the constants below.
 */
package com.wellevex.bokexia.ui.activity;

import com.wellevex.bokexia.common.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.GetMapVersionApi;
import com.wellevex.bokexia.api.NA_GetMapDetailApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.model.ParkBase;
import com.wellevex.bokexia.ui.activity.navi.Navi_MainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_ShowMapActivity;
import com.wellevex.bokexia.ui.adapter.ParkDetailImageAdapter;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.ProgressWheelDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 停车场详情页面
 *
 */
public class ParkMap_DetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes handled by the handler. GET_PARK_DETAIL and MAP_GET_VERSION are passed to the
	 * two APIs so that their replies come back with these what values.
	 */
	private static final int GET_PARK_DETAIL = 101;
	private static final int MAP_DOWNLOAD_COMPLETE = 2;// 下载成功
	private static final int MAP_DOWNLOAD_PROGRESS = 3;// 更新下载进度
	private static final int MAP_GET_VERSION = 6;
	private static final int MAP_START_DOWNLOAD = 5;
	private static final int MAP_DOWNLOAD_FAIL = 7;// 下载失败
	private CustomProgressDialog dialog;

	private LinearLayout layoutFee, layoutNavigate, layoutShowMap;
	private TextView tvName, tvDis, tvAddress, tvPayType, tvParkType, tvMoney, tvTotal, tvFree,tvDownload;
	private ViewPager viewPager;
	private ImageView ivShowFee;
	/**
	 * park comes from the intent, while parkCode is filled only when the detail reply arrives; the
	 * fee page and the mini-map both depend on parkCode.
	 */
	private ParkBase park;
	private String parkCode;
	/**
	 * des is the lot's position taken from park. loc is the caller's location and may be null; a
	 * null loc leaves the distance blank and blocks navigation.
	 */
	private LatLng des, loc;

	/**
	 * mPathString is set by initResources and reused by the version and download steps; mFileName
	 * holds the expected local map file.
	 */
	private String mPathString;
	private String mFileName;
	private ProgressWheelDialog progressDialog;
	private NA_GetMapDetailApi detailApi;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_act_detail);
		initTopBar();
		findViews();
		initData();
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.pagerParkImg);
		tvName = (TextView) findViewById(R.id.tv_park_name);
		tvDis = (TextView) findViewById(R.id.tv_park_dis);
		tvAddress = (TextView) findViewById(R.id.tv_park_address);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvParkType = (TextView) findViewById(R.id.tvParkType);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		layoutFee = (LinearLayout) findViewById(R.id.layout_fee);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		ivShowFee = (ImageView) findViewById(R.id.ivShowFee);
		tvFree = (TextView) findViewById(R.id.tvFree);
		tvDownload = (TextView) findViewById(R.id.tvDownload);
		layoutNavigate = (LinearLayout) findViewById(R.id.layoutNavigate);
		layoutShowMap = (LinearLayout)findViewById(R.id.layout_show_map);
		layoutFee.setOnClickListener(this); 
		tvDownload.setOnClickListener(this);
		layoutNavigate.setOnClickListener(this);
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("停车场详情");
		baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

			@Override
			public void onRightBtnClick() {
			}

			@Override
			public void onLeftBtnClick() {
				onBackPressed();
			}
		});
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// Assumes the extras carry a ParkBase under "park"; without it, the views below are never
		// filled.
		park = (ParkBase) bundle.getSerializable("park");
		tvName.setText(park.getParkname());
		loc = bundle.getParcelable("loc");
		des = new LatLng(park.getLat(), park.getLng());
		if (loc != null) {
			// DistanceUtil measures between the two points, and ToolsUtils.getDistance formats the
			// result for the label.
			tvDis.setText("距离" + ToolsUtils.getDistance(DistanceUtil.getDistance(loc, des)));
		}
		tvAddress.setText(park.getParkadr());
		tvMoney.setText(getFeeInfo(park.getParkfeesummary()));
		tvTotal.setText(park.getLotcount());
		setIdleCount(park.getIdlelotcount(), tvFree);
		dialog = new CustomProgressDialog(this, "加载中...");
		// The API object is created once and bound to the handler, so its reply is delivered as a
		// GET_PARK_DETAIL message.
		if (detailApi == null) {
			detailApi = new NA_GetMapDetailApi(handler, getApplication());
		}
		detailApi.get(GET_PARK_DETAIL, park.getParkid(), park.getParkowner());
	}

	/**
	 * Created while the activity is built, so messages posted by the download thread are handled
	 * on that thread and may update views.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			// Every message, whatever its code, first closes the loading dialog if it is showing,
			// so one dialog covers each API request.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case GET_PARK_DETAIL:
				onGetDetail(msg);
				break;
			case MAP_DOWNLOAD_COMPLETE:// 下载完成
                 onNavi_map_down();
                 
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The map record and file were just saved, so showMap now finds them and opens the
				// map instead of offering a download.
				showMap();
				break;
			case MAP_DOWNLOAD_PROGRESS:// 更新进度
				// The progress wheel is created on the first progress report and reused for later
				// ones. arg1 is the number of bytes read and arg2 is the content length.
				if (progressDialog == null) {
					progressDialog = new ProgressWheelDialog(ParkMap_DetailActivity.this, "0%", false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				}
				progressDialog.setProgress(msg.arg1, msg.arg2);
				break;
			case MAP_GET_VERSION:
				// msg.obj carries the version reply as JSON text.
				onGetMapVersion(msg.obj.toString());
				break;
			case MAP_DOWNLOAD_FAIL:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showWithShortTime("地图下载失败！", ParkMap_DetailActivity.this);
				break;
			}
		};
	};

	/**
	 * Fills the fields that only the detail reply carries. Each map value is turned into a string
	 * by concatenation before its empty check.
	 */
	private void onGetDetail(Message msg) {
		HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
		String parkType = "" + map.get("parktype");
		if (!TextUtils.isEmpty(parkType)) {
			tvParkType.setText(parkType);
		}

		// A payment role beginning with "0", such as "01", reveals the pay type label.
		if (map.get("paymentrole") != null && map.get("paymentrole").toString().startsWith("0")) {
			tvPayType.setVisibility(View.VISIBLE);
		}

		String image = "" + map.get("url");
		if (!TextUtils.isEmpty(image)) {
			// The url value is a comma-separated list; for example, "a.jpg,b.jpg" gives a two-page
			// image pager.
			String[] images = image.split(",");
			viewPager.setBackgroundColor(getResources().getColor(R.color.white));
			viewPager.setAdapter(new ParkDetailImageAdapter(this, images));
		}
		
		// Storing the code lets the fee page and the mini-map open, since both need it.
		parkCode = "" + map.get("parkcode");
		if(!TextUtils.isEmpty(parkCode)){
			layoutShowMap.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_fee:
			 // Opens the fee page only when fee info exists and the detail reply has supplied a
			 // park code. getFeeInfo hides ivShowFee when the fee summary is empty.
			 if(ivShowFee.getVisibility() != View.GONE && !TextUtils.isEmpty(parkCode)){
		     Intent intent = new Intent(this, ParkMap_FeeActivity.class);
			 intent.putExtra("parkname", park.getParkname());
			 intent.putExtra("parkcode", parkCode);
			 intent.putExtra("parkowner", park.getParkowner());
			 startActivity(intent);
		    onNavi_fee();
			 }
			break;
		case R.id.tvDownload:
			showMap();
			break;
		case R.id.layoutNavigate:
			if (loc == null) {
				ToastUtils.showWithShortTime("未获取到定位信息", this);
			} else {
				// Uses the Baidu Map app when it is installed; otherwise the in-app navigation
				// screen plans the route.
				if (ToolsUtils.isAvailable(this, "com.baidu.BaiduMap")) {// 传入指定应用包名
					NaviParaOption para = new NaviParaOption().startName("我的位置").startPoint(loc)
							.endName("目标位置").endPoint(des);
					BaiduMapNavigation.openBaiduMapNavi(para, this);
				} else {// 未安装百度地图时使用内置导航
					routePlanToNavi(loc, des);
				}
			}
			break;
		}
	}
	
	/**
	 * Opens the mini-map when its file is already stored. Otherwise it asks the user, and on
	 * confirmation it starts the version lookup that leads to the download.
	 */
	private void showMap(){
		if (initResources()) {
			Intent i = new Intent(this, Search_ShowMapActivity.class);
			i.putExtra("parkcode", parkCode);
			startActivity(i);
           onNavi_map();
		} else {// 提示下载
			DialogUtils.showMsgDialog(this, "提示", "是否下载该停车场微地图", "下载",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getMapVersion();
						}
					});
		}
	}

	/**
	 * 打开内置导航页面
	 */
	private void routePlanToNavi(LatLng loc, LatLng des) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("loc", loc);
		bundle.putParcelable("des", des);
		Intent intent = new Intent(this, Navi_MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
          
          onNavi_navi();
	}

	/**
	 * Turns the fee summary into display text. An empty summary gives a no-fee-info message and
	 * hides the fee image, "0" becomes "免费", and any other text is shown as it is.
	 */
	private String getFeeInfo(String fee) {
		if (TextUtils.isEmpty(fee)) {
			fee = "暂无费用信息";
			ivShowFee.setVisibility(View.GONE);
		} else if (fee.equals("0")) {
			fee = "免费";
		}
		return fee;
	}

	/**
	 * Shows whether spaces are free. "3" gives 有空位 in the free colour, "0" or a negative count
	 * gives 无空位 in red, and a null or non-numeric count clears the text.
	 */
	private void setIdleCount(String count, TextView tv) {
		try {
			int co = Integer.parseInt(count);
			if (co > 0) {
				tv.setText("有空位");
				tv.setTextColor(getResources().getColor(R.color.lot_free));
			} else {
				tv.setText("无空位");
				tv.setTextColor(getResources().getColor(R.color.map_red));
			}
		} catch (Exception e) {
			tv.setText("");
		}
	}

	/**
	 * Looks up the stored version record for parkCode and checks that the matching file exists.
	 * With parkcode "P01" and version "3", the file is the map folder path plus "/P01_3". No
	 * record gives false. This method also sets mPathString, which the download step needs, so it
	 * has to run before getMapVersion.
	 */
	private boolean initResources() {
		// 判断本地是否已有该停车场的地图文件
		this.mPathString = this.getFilesDir().getAbsolutePath() + "/map/";
		List<MapVersionInfo> list = DataSupport.where("parkcode=?", parkCode).find(MapVersionInfo.class);
		if (list == null || list.size() == 0) {
			return false;
		}
		MapVersionInfo in = list.get(0);
		mFileName = mPathString + "/" + in.getParkcode() + "_" + in.getVersion();
		return new File(mFileName).exists();
 	}

	/**
	 * 获取版本号
	 */
	private void getMapVersion() {
		// A new loading dialog replaces the earlier one, and the handler closes it when the
		// version reply arrives.
		dialog = new CustomProgressDialog(this, "正在获取地图信息");
		GetMapVersionApi api = new GetMapVersionApi(handler, getApplication());
		api.get(parkCode, MAP_GET_VERSION);
	}

	/**
	 * 解析地图版本信息并开始下载
	 */
	private void onGetMapVersion(String data) {
		try {
			// A missing key makes getString or getInt throw, and that falls through to the no-map
			// toast, just as a non-zero errorcode does.
			JSONObject obj = new JSONObject(data);
			final MapVersionInfo mapInfo = new MapVersionInfo();
			mapInfo.setParkcode(obj.getString("parkcode"));
			mapInfo.setParkname(obj.getString("parkname"));
			mapInfo.setVersion(obj.getString("version"));
			if (obj.getInt("errorcode") == 0) {
				mFileName = mPathString + "/" + obj.getString("parkcode") + "_"+ obj.getString("version");
					// The download runs on the App's executor; once it is queued, the method
					// returns before the toast.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								downloadUpdateFile(mapInfo);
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
		ToastUtils.showWithShortTime("暂无微地图！", this);
	}

	/**
	 * 下载地图
	 */
	private void downloadUpdateFile(MapVersionInfo mapInfo) throws Exception {
		// The handler has no case for this code, so its only effect is the common dialog dismissal
		// at the top of dispatchMessage.
		handler.sendEmptyMessage(MAP_START_DOWNLOAD);
		String mDown_url = Constants.ServiceURL_MAP + "Service/GetOfflineMap?parkCode="+ mapInfo.getParkcode() + "&version=" + mapInfo.getVersion();
		String mFileName = mPathString + "/" + mapInfo.getParkcode() + "_" + mapInfo.getVersion();
		// The target built from the park code and version is checked against the map folder before
		// anything is fetched.
		if (!isInsideDir(new File(mPathString), new File(mFileName))) {
			throw new Exception("fail!");
		}
		URL url = new URL(mDown_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(20000);
		httpURLConnection.setReadTimeout(20000);
		// getContentLength returns -1 when the server sends no length, and that value is passed on
		// as the progress total.
		int totalSize = httpURLConnection.getContentLength();
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			throw new Exception("fail!");
		}
		InputStream is = httpURLConnection.getInputStream();
		// The whole file is buffered in memory and written only after the stream ends, so a failed
		// read leaves nothing on disk.
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int readsize = 0;
		int offset = 0;
		int sead = 0;
		while ((readsize = is.read(buffer)) != -1) {
			temp.write(buffer, 0, readsize);
			offset += readsize;
			// Progress reports are throttled by comparing offset modulo 20000 with sead. If the
			// first read fills the buffer, 1024 > 0 sends a report and sets sead to 24.
			if (offset % 20000 > sead) {
				sead = offset % 1000;
				handler.obtainMessage(MAP_DOWNLOAD_PROGRESS, offset, totalSize).sendToTarget();
			}
		}
		httpURLConnection.disconnect();
		is.close();
		File file = new File(mPathString);
		// The map folder is created here, just before the file is written.
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(mFileName);
		fos.write(temp.toByteArray());
		fos.close();
		// Older version records for this park are removed before the new one is saved, so
		// initResources finds this version next time. saveThrows raises an error on failure, which
		// ends in the fail message.
		DataSupport.deleteAll(MapVersionInfo.class, "parkcode=?", mapInfo.getParkcode());
		mapInfo.saveThrows();
		Message downLoadMsg = new Message();
		downLoadMsg.what = MAP_DOWNLOAD_COMPLETE;
		handler.sendMessage(downLoadMsg);
	}

	/**
	 * Resolves both paths to canonical form, which removes "." and ".." parts and links. It then
	 * requires the target to start with the base plus a separator, so a target that resolves to
	 * the base itself or to anywhere outside it gives false.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}
 
    @Override
    protected void onStart() {
    super.onStart();
    onNavi_park_detail();
    }
	
	@Override
	public void onBackPressed() {
		// While a download shows its progress, Back asks for confirmation. Confirming dismisses
		// the progress wheel, and the activity stays open.
		if(progressDialog != null && progressDialog.isShowing()){
			DialogUtils.showMsgDialog(this, "是否要退出下载", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
				}
			});
		} else {
			super.onBackPressed();
		}
	}
}
