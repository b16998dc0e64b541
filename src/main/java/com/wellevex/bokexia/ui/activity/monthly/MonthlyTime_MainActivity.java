/*
 * Lists parking spaces offered for monthly rental, filtered by a city and a sort order, and pages
 * through them with pull-to-refresh and pull-to-load on an XListView. The first load starts either
 * when the first usable location fix arrives or after a two-second delay, whichever comes first,
 * and goes through the API's getHome call. Later loads go through get. Every request is built from
 * the paging counters, the current texts of the city and sort labels, and the last stored
 * location. Replies come back on the shared handler as what 1 with a MonthTimeForSale or what -1
 * with an error text, and handleData merges them into the list and fills in default filter
 * choices.
 */
package com.wellevex.bokexia.ui.activity.monthly;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetMonthlyTimeForSaleApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.MonthTimeForSale;
import com.wellevex.bokexia.service.LocationService;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.adapter.MonthlyTimeAdapter;
import com.wellevex.bokexia.ui.adapter.Monthly_RenewalSelectAdapter;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.AlertDialog;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MonthlyTime_MainActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	/**
	 * Kept well away from the reply codes 1 and -1, which arrive on the same handler.
	 */
	private static final int LOAD_DATA = 1001;

	private List<MonthTimeForSale.MonthlyTimeInfo> infos = new ArrayList<MonthTimeForSale.MonthlyTimeInfo>();

	private TextView tvLoadEmpty;
	private TextView tvLoadError;// 加载失败
	private ContentLoadingProgressBar pbLoading;
	private XListView listView;
	private MonthlyTimeAdapter adapter;

	private Monthly_RenewalSelectAdapter cityAdapter;
	private Monthly_RenewalSelectAdapter sortAdapter;

	private TextView tvCity;
	private TextView tvSort;
	private View viewAlpha;

	/**
	 * Paging window sent with every request: onRefresh resets skip to 0, and onLoadMore sets it to
	 * the number of rows already loaded, while take stays at 10.
	 */
	private int skip = 0;
	private int take = 10;

	private NA_GetMonthlyTimeForSaleApi getMonthlyTimeForSaleApi;

	private PopupWindow cityPop;

	private PopupWindow sortPop;

	/**
	 * True until getHomeData runs, so only the first location fix can trigger the first load.
	 */
	private boolean isFirst = true;

	private MyLocationListener locListener;

	private LocationService locService;

	/**
	 * Last accepted location fix; while it is null, requests carry no coordinates and distance
	 * sorting is refused.
	 */
	private BDLocation location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.monthly_time_act_main);
		initTopBar();

		findViews();

		initLoc();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel("车位租赁");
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

	private void findViews() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvSort = (TextView) findViewById(R.id.tv_sort);

		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The footer stays hidden until handleData shows it after data has arrived.
		listView.hideFooter();

		View view = View.inflate(this, R.layout.stick_header, null);
		listView.addHeaderView(view);

		tvLoadEmpty = (TextView) findViewById(R.id.tv_load_empty);
		tvLoadError = (TextView) findViewById(R.id.tv_load_error);
		pbLoading = (ContentLoadingProgressBar) findViewById(R.id.pb_loading);

		adapter = new MonthlyTimeAdapter(infos, this);

		ArrayList<String> cities = new ArrayList<String>();
		cityAdapter = new Monthly_RenewalSelectAdapter(this, cities);

		ArrayList<String> sorts = new ArrayList<String>();
		sorts.add("价格优先");
		sorts.add("距离优先");
		sortAdapter = new Monthly_RenewalSelectAdapter(this, sorts);

		listView.setAdapter(adapter);

		tvCity.setOnClickListener(this);
		tvSort.setOnClickListener(this);

		showProgress();

		// Fallback start: if no location fix triggers LOAD_DATA within two seconds, this delayed
		// message loads the first page without coordinates.
		handler.sendEmptyMessageDelayed(LOAD_DATA, 2000);

		viewAlpha = findViewById(R.id.viewAlpha);
	}

	private void getHomeData() {
		if (getMonthlyTimeForSaleApi == null) {
			getMonthlyTimeForSaleApi = new NA_GetMonthlyTimeForSaleApi(handler, getApplication());
		}
		getMonthlyTimeForSaleApi.getHome(getRequestParams());
		// Cleared here so a location fix arriving later does not start a second first load.
		isFirst = false;
	}

	private void getData() {
		if (getMonthlyTimeForSaleApi == null) {
			getMonthlyTimeForSaleApi = new NA_GetMonthlyTimeForSaleApi(handler, getApplication());
		}
		getMonthlyTimeForSaleApi.get(getRequestParams());
	}

	/**
	 * Labels still on their placeholders (城市选择, 筛选) add no city or orderby key. For example, city
	 * "全部" with "价格优先" sends city "" and orderby 1, and a distance sort sends orderby 0.
	 */
	private HashMap<String, Object> getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("skip", skip);
		params.put("take", take);

		String city = tvCity.getText().toString();
		if (!city.equals("城市选择")) {
			if (city.equals("全部")) {
				city = "";
			}
			params.put("city", city);
		}

		if (!tvSort.getText().toString().equals("筛选")) {
			params.put("orderby", tvSort.getText().toString().equals("价格优先") ? 1 : 0);
		}

		if (location != null) {
			params.put("lat", String.valueOf(location.getLatitude()));
			params.put("lng", String.valueOf(location.getLongitude()));
		}
		return params;
	}

	private void handleData(MonthTimeForSale timeForSale) {
		// A server-supplied default city replaces the placeholder only once; if the default is
		// empty, the city label becomes "全部".
		if (tvCity.getText().toString().equals("城市选择")) {
			tvCity.setText(TextUtils.isEmpty(timeForSale.getDefaultcity()) ? "全部" : timeForSale.getDefaultcity());
		}
		if (timeForSale.getCities() != null) {
			// Re-applies the popup height cap, because the city list may have grown after the
			// popup was built.
			cityAdapter.notify(timeForSale.getCities(), tvCity.getText().toString());

			setCityPopHeight();
		}

		// Picks a default sort only while the placeholder is shown: distance if a location is
		// known, otherwise price.
		if (tvSort.getText().toString().equals("筛选")) {
			if (location == null) {
				tvSort.setText("价格优先");
				sortAdapter.notify("价格优先");
			} else {
				tvSort.setText("距离优先");
				sortAdapter.notify("距离优先");
			}
		}

		// skip of 0 means this reply answers a refresh or the first load, so it replaces the rows
		// instead of being appended.
		boolean isRefresh = (skip == 0);

		tvLoadEmpty.setVisibility(View.GONE);
		listView.showFooter();
		listView.setPullLoadEnable(true);
		if (isRefresh) {
			infos.clear();
		}
		infos.addAll(timeForSale.getParks());
		adapter.notifyDataSetChanged();

		// An empty page after a refresh shows the empty view; an empty page after load-more shows
		// a last-page toast and disables pull-to-load.
		if (timeForSale.getParks().size() == 0) {
			if (isRefresh)
				tvLoadEmpty.setVisibility(View.VISIBLE);
			else {
				ToastUtils.showWithShortTime("最后一页，没有更多数据喽^_^", this);
				listView.setPullLoadEnable(false);
			}
		}
		// A short page means the server has nothing more: with take 10, a page of 4 hides the
		// footer, while a full page of 10 keeps it.
		if (timeForSale.getParks().size() < take) {
			listView.hideFooter();
		}
	}

	@Override
	public void onRefresh(XListView view) {
		skip = 0;
		getData();
	}

	@Override
	public void onLoadMore(XListView view) {
		// For example, with 20 rows shown the next request asks for skip 20, take 10.
		skip = infos.size();
		getData();
	}

	private Handler handler = new Handler() {
		// Every message, success or failure, first stops the progress bar and both pull animations
		// so the list never stays stuck in a loading state.
		public void handleMessage(Message msg) {
			hideProgress();
			listView.stopRefresh();
			listView.stopLoadMore();
			switch (msg.what) {
			case 1:
				tvLoadError.setVisibility(View.GONE);
				handleData((MonthTimeForSale) msg.obj);
				break;
			case -1:
				ToastUtils.showWithShortTime(msg.obj.toString(), mContext);
				tvLoadError.setVisibility(View.VISIBLE);
				tvLoadEmpty.setVisibility(View.GONE);
				break;
			case LOAD_DATA:
				getHomeData();
				// Drops any LOAD_DATA still queued, such as the two-second fallback when a
				// location fix came first, so the home data is requested only once.
				removeMessages(LOAD_DATA);
				break;
			}
		};
	};

	private void hideProgress() {
		pbLoading.setVisibility(View.GONE);
	}

	private void showProgress() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示城市的下拉列表
	 */
	private void showCityPopupWindow(View view) {
		// The popup and its select listener are built on first use and reused afterwards.
		if (cityPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_rent, null);
			ListView listView = (ListView) contentView.findViewById(R.id.listView);
			listView.setAdapter(cityAdapter);
			cityAdapter.setSelectListener(new Monthly_RenewalSelectAdapter.OnItemSelectListener() {
				@Override
				public void onSelect(String content) {
					cityPop.dismiss();
					// Choosing the city already shown does nothing; a new city updates the label
					// and reloads from the first page.
					if (!content.equals(tvCity.getText().toString())) {
						tvCity.setText(content);
						onRefresh(MonthlyTime_MainActivity.this.listView);
					}
				}
			});
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			// Half the screen wide; the height stays WRAP_CONTENT unless setCityPopHeight caps it.
			cityPop = new PopupWindow(contentView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);

			setCityPopHeight();

			// 需要设置一下此参数，点击外边可消失
			cityPop.setBackgroundDrawable(new BitmapDrawable());
			cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(false);
				}
			});
		}
		backgroundAlpha(true);
		cityPop.showAsDropDown(view);
	}

	private void setCityPopHeight() {
		// With more than 6 cities the popup is fixed at 281dp so the list scrolls instead of
		// growing. A popup that is not built yet is skipped, and the cap is applied when it is
		// created.
		if (cityPop != null && cityAdapter.getCount() > 6) {
			cityPop.setHeight(ToolsUtils.dip2px(this, 281));
		}
	}

	/**
	 * 显示筛选的下拉列表
	 */
	private void showSortPopupWindow(View view) {
		if (sortPop == null) {
			View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_rent, null);
			ListView listView = (ListView) contentView.findViewById(R.id.listView);
			listView.setAdapter(sortAdapter);
			sortAdapter.setSelectListener(new Monthly_RenewalSelectAdapter.OnItemSelectListener() {
				@Override
				public void onSelect(String content) {
					sortPop.dismiss();
					if (!content.equals(tvSort.getText().toString())) {
						// Distance sorting needs a stored location. Without one, the user is
						// offered the system location settings, the adapter selection is reset to
						// price, and the label and list are left unchanged.
						if (location == null && content.equals("距离优先")) {
							new AlertDialog(MonthlyTime_MainActivity.this).builder().setTitle("定位服务未开启")

									.setMsg("请在系统设置中开启定位服务")

									.setPositiveButton("去设置", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
										}

									}).setNegativeButton("暂不").show();
							sortAdapter.notify("价格优先");
						} else {
							tvSort.setText(content);
							onRefresh(MonthlyTime_MainActivity.this.listView);
						}

					}
				}
			});
			WindowManager wm = getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			sortPop = new PopupWindow(contentView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 需要设置一下此参数，点击外边可消失
			sortPop.setBackgroundDrawable(new BitmapDrawable());
			sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(false);
				}
			});
		}
		backgroundAlpha(true);
		sortPop.showAsDropDown(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			showCityPopupWindow(v);
			break;
		case R.id.tv_sort:
			showSortPopupWindow(v);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches this screen's listener and stops the location service.
		locService.unregisterListener(locListener); //注销掉监听
		locService.stop(); //停止定位服务
	}

	private void initLoc() {
		locListener = new MyLocationListener();

		locService = ((App) getApplication()).locationService;

		LocationClientOption mOption = locService.getDefaultLocationClientOption();

		// Battery_Saving with bd09ll coordinates; the listener below keeps only offline or network
		// fixes.
		mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);

		mOption.setCoorType("bd09ll"); // 设置坐标类型

		locService.setLocationOption(mOption);

		locService.registerListener(locListener);

		locService.start();
	}

	/**
	 * 显示或隐藏列表上方的半透明遮罩
	 * 
	 * @param visible
	 *            是否显示遮罩
	 */
	public void backgroundAlpha(boolean visible) {
		viewAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 定位监听，定位成功后保存位置，首次定位时加载数据
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes of any other type, or a null fix, are ignored and leave the stored location
			// unchanged.
			if (location != null && (location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
				MonthlyTime_MainActivity.this.location = location;
				adapter.setLocation(location);
				// Only before the first load; later fixes just update the stored location and the
				// adapter.
				if (isFirst) {
					handler.sendEmptyMessage(LOAD_DATA);
				}
			}
		}
	}
}
