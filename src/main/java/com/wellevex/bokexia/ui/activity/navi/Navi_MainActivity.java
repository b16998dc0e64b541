/*
 * Opens a navigation session for a start and end point passed in the launching intent's extras. If
 * the Baidu navigation SDK is already initialised, route planning starts at once. Otherwise a
 * working folder is created on external storage, the SDK is initialised there, and its initSuccess
 * callback starts route planning. The route-plan listener either forwards the start node to
 * Navi_GuideActivity or shows a failure toast, and finishes this screen in both cases.
 */
package com.wellevex.bokexia.ui.activity.navi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.vi.VDeviceAPI;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 路径规划
 */
public class Navi_MainActivity extends Activity {

	/**
	 * Folder name under external storage, used both as the created directory and as the SDK's app
	 * folder argument, so the two must stay equal.
	 */
	private static final String APP_FOLDER_NAME = "ebopark";
	public static final String ROUTE_PLAN_NODE = "routePlanNode";

	private String mSDCardPath;
	String authinfo = null;
	private LatLng loc;//起点
	private LatLng des;//终点
	private CustomProgressDialog dialog;//对话框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is only dismissed in onRoutePlanFailed; the jump path finishes without
		// touching it.
		dialog = DialogUtils.getCustomDialog("路径规划中...", this);
		initData();
		// When the SDK was initialised earlier, directory setup and init are skipped; otherwise
		// planning waits for the asynchronous initSuccess callback.
		if (BaiduNaviManager.isNaviInited()) {
			routeplanToNavi();
		}else{
			if (initDirs()) {
				initNavi();
			}
		}
	}
	
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Both extras are required: routeplanToNavi reads their coordinates without null checks.
		loc = (LatLng)bundle.getParcelable("loc");
		des = (LatLng)bundle.getParcelable("des");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * 创建导航所需的目录
	 */
	private boolean initDirs() {
		// Returns false only when external storage is not mounted or mkdir throws; in that case
		// initNavi is never called and no route is planned.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void initNavi() {
		// The native library path and the init root both come from mSDCardPath, so initDirs must
		// run first to set it.
		BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			@Override
			public void onAuthResult(int status, String msg) {
			}

			@Override
			public void initSuccess() {
				routeplanToNavi();
			}

			@Override
			public void initStart() {
			}

			@Override
			public void initFailed() {
			}
		}, null);
	}

	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private void routeplanToNavi() {
		// LatLng values are passed longitude first and tagged as GCJ02, so loc and des must
		// already be in that coordinate system.
		final BNRoutePlanNode sNode = new BNRoutePlanNode(loc.longitude, loc.latitude, "起点", null, BNRoutePlanNode.CoordinateType.GCJ02);
		final BNRoutePlanNode eNode = new BNRoutePlanNode(des.longitude, des.latitude, "终点", null, BNRoutePlanNode.CoordinateType.GCJ02);

		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		// The start node is handed to the listener so it can be forwarded to the guide screen.
		BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
	}

	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Bundle bundle = new Bundle();
			// The guide screen reads the node back under ROUTE_PLAN_NODE as a Serializable.
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			RedirectUtil.redirect(Navi_MainActivity.this, Navi_GuideActivity.class, bundle);
			// Finishing removes this screen, so returning from guidance skips it.
			finish();
		}

		@Override
		public void onRoutePlanFailed() {
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
			ToastUtils.showWithShortTime("路径规划失败", Navi_MainActivity.this);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VDeviceAPI.unsetNetworkChangedCallback();
	}
}
