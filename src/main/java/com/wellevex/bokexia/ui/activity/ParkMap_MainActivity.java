/*
 * Shows a parking map: it centres on the last saved map position, tracks the device location, and
 * asks NA_GetMapBaseApi for parks around the map centre whenever the view settles, zoom changes or
 * the filter checkbox flips. Park results come back through the handler and are redrawn as
 * numbered markers, while a single extra "poi" marker comes from keyword search suggestions or a
 * long press that is filled in by reverse geocoding. Tapping a marker selects it and fills the
 * bottom detail panel, and the navigate button routes from the location marker to the selected
 * marker. The currentMarker, poiMarker and locMarker fields are shared by all of these paths, so
 * most methods check them for null first.
 */
package com.wellevex.bokexia.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetMapBaseApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.ParkBase;
import com.wellevex.bokexia.model.ParkListInfo;
import com.wellevex.bokexia.service.LocationService;
import com.wellevex.bokexia.ui.activity.navi.Navi_MainActivity;
import com.wellevex.bokexia.ui.adapter.PoiSuggestAdapter;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.AlertDialog;
import com.wellevex.bokexia.view.IconGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, checkbox and suggestion listener, so the view ids in onClick and
 * onCheckedChanged decide the action.
 */
public class ParkMap_MainActivity extends BaseActivity
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, PoiSuggestAdapter.OnSuggestListener {
	private MapView mapView;
	private CheckBox cbxTraffic, cbxEbo;
	private ImageView btnLocate, btnZoomIn, btnZoomOut, tvUserGoto;
	private LinearLayout layoutDetail, layoutLot, layoutSuggest;
	private TextView tvParkName, tvParkDistance, tvParkTotal, tvParkAddress, tvParkMoney;
	private ImageView ivParkPay;
	private Button btnNavigate;
	private EditText etxSearch;
	private ImageView back;
	private TextView cancel;
	private ListView suggestList;

	/**
	 * Created lazily by the first loadParks call and bound to the handler, so its results are
	 * delivered as GET_PARK_LIST messages.
	 */
	private NA_GetMapBaseApi mapBaseApi;
	private LocationService locService;
	/**
	 * Kept in a field so onDestroy can unregister the same instance from the shared location
	 * service.
	 */
	public MyLocationListener locListener = new MyLocationListener();// 声明LocationListener类

	private BaiduMap map;

	/**
	 * Holds the markers of the last applied park list; each marker's title is its park id as a
	 * string.
	 */
	private List<Marker> parks = new ArrayList<>();
	/**
	 * currentMarker is the selected marker and may be a park marker or poiMarker. locMarker stays
	 * null until the first accepted location fix, and many actions use that null as "no location
	 * yet".
	 */
	private Marker poiMarker, currentMarker, locMarker;

	private IconGenerator iconGenerator;
	private BitmapDescriptor poiDefault, poiSelect;
	/**
	 * Icon caches keyed by the numeric marker text, one map per style, so equal numbers share one
	 * descriptor; onDestroy recycles them.
	 */
	private Map<Integer, BitmapDescriptor> bdDefault, bdSelect;

	private LatLng defaultLatLng;
	/**
	 * Only the first accepted fix recentres the map and triggers the first park load.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Zoom bounds passed to the map. currentScale is also the fixed zoom value sent with park
	 * requests when the filter checkbox is off.
	 */
	private float minScale = 8f, maxScale = 20f, currentScale = 18f;

	private GeoCoder geocoder;

	private PoiSearch poiSearch;
	private PoiSuggestAdapter suggestAdapter;
	private List<PoiInfo> suggestionInfos;

	private static final int GET_PARK_LIST = 101;
	private static final int GET_LOCATION = 102;

	/**
	 * True only while a park with owner value 0 is selected; it gates the detail-page button.
	 */
	private boolean showDetail = false;

	/**
	 * Every message first dismisses the inherited progress dialog, then routes the park list
	 * result or the delayed location check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			switch (msg.what) {
			case GET_PARK_LIST:
				onGetParkList(msg);
				break;
			case GET_LOCATION:
				// GET_LOCATION is posted 2 seconds after location starts; if no fix has produced
				// locMarker by then, the dialog offers to open the system location settings.
				if (locMarker == null)
					new AlertDialog(ParkMap_MainActivity.this).builder().setTitle("定位服务未开启")
							.setMsg("请在系统设置中开启定位服务")
							.setPositiveButton("去设置", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							}).setNegativeButton("暂不").show();

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_act_main);
		initTopBar();
		findViews();
		initBds();
		initMap();
		initLoc();
		initSearch();
	}

	/**
	 * Wires keyword search. Each text change starts an asynchronous city search, and
	 * MyPoiResultListener refills the shared suggestionInfos list that the adapter shows.
	 */
	private void initSearch() {
		suggestList = (ListView) findViewById(R.id.suggestList);
		suggestionInfos = new ArrayList<>();
		suggestAdapter = new PoiSuggestAdapter(this, suggestionInfos);
		suggestAdapter.setOnSuggestListener(this);
		suggestList.setAdapter(suggestAdapter);
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new MyPoiResultListener());
		layoutSuggest = (LinearLayout) findViewById(R.id.layoutSuggest);
		etxSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Clearing the field empties the suggestions at once without a request. Otherwise the
			// search city is the one stored in locMarker's extras, falling back to the fixed
			// default when there is no fix or the city is empty.
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					suggestionInfos.clear();
					suggestAdapter.notifyDataSetChanged();
				} else {
					String city = "成都";
					if (locMarker != null) {
						String mCity = locMarker.getExtraInfo().getString("city");
						if (!TextUtils.isEmpty(mCity)) {
							city = mCity;
						}
					}
					PoiCitySearchOption option = new PoiCitySearchOption();
					// Asks for the first page only, at most 10 results.
					option.city(city).keyword(s.toString()).pageCapacity(10).pageNum(0);
					poiSearch.searchInCity(option);
				}
			}
		});
	}

	private void initMap() {
		map = mapView.getMap();
		// Clamps zoom to the 8–20 range, which the zoom buttons rely on to disable themselves at
		// the ends.
		map.setMaxAndMinZoomLevel(maxScale, minScale);
		map.setOnMapStatusChangeListener(new MapStatusChangeListener());
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		// Starts at the centre saved by MapStatusChangeListener on the previous visit, at zoom 18.
		defaultLatLng = new LatLng(LocalStorage.locationLat(this), LocalStorage.locationLng(this));
		MapStatus mapStatus = new MapStatus.Builder().zoom(currentScale).target(defaultLatLng).build();
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
		map.setOnMarkerClickListener(new CustomMakerClickListener());
		map.setOnMapClickListener(new CustomMapClickListener());
		map.setOnMapLongClickListener(new CustomMapLongClickListener());
		// The compass is set up only after the map has loaded, placed 25 dp from the top-left
		// corner.
		map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				map.getUiSettings().setCompassEnabled(true);
				// 设置指南针在地图中的位置
				int x = ToolsUtils.dip2px(ParkMap_MainActivity.this, 25);
				map.getUiSettings().setCompassPosition(new Point(x, x));
			}
		});
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Accepts only network or offline fixes; other location types leave the marker unchanged.
		 * The marker is created once and then moved. Its extras carry the city used by keyword
		 * search, and its "myLoc" title makes marker clicks ignore it.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			if (location != null && (location.getLocType() == BDLocation.TypeNetWorkLocation
					|| location.getLocType() == BDLocation.TypeOffLineLocation)) {
				LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				if (locMarker == null) {
					OverlayOptions option = new MarkerOptions().position(point)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_location)).title("myLoc");
					locMarker = (Marker) map.addOverlay(option);
				} else {
					locMarker.setPosition(point);
				}
				Bundle bundle = new Bundle();
				bundle.putString("city", location.getCity());
				locMarker.setExtraInfo(bundle);
				locMarker.setToTop();
				// Later fixes only move the marker, so the map does not keep jumping back to the
				// user.
				if (isFirstLoc) {
					isFirstLoc = false;
					map.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
					loadParks();
				}
			}
		}
	}

	private void initLoc() {
		// -----------location config ------------
		locService = ((App) getApplication()).locationService;
		LocationClientOption mOption = locService.getDefaultLocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		// bd09ll coordinates match the LatLng values the map and distance calls use.
		mOption.setCoorType("bd09ll");
		locService.setLocationOption(mOption);
		locService.registerListener(locListener);
		locService.start();
		// Schedules the "no location" check that the handler runs; onDestroy removes it if the
		// screen closes first.
		handler.sendEmptyMessageDelayed(GET_LOCATION, 2000);
	}

	private void findViews() {
		mapView = (MapView) findViewById(R.id.mapView);
		cbxTraffic = (CheckBox) findViewById(R.id.cbx_traffic);
		cbxEbo = (CheckBox) findViewById(R.id.cbx_ebo);
		btnLocate = (ImageView) findViewById(R.id.btn_locate);
		btnZoomIn = (ImageView) findViewById(R.id.btn_zoomIn);
		btnZoomOut = (ImageView) findViewById(R.id.btn_zoomOut);
		tvUserGoto = (ImageView) findViewById(R.id.tv_user_goto);
		layoutDetail = (LinearLayout) findViewById(R.id.layout_parkDetail);
		btnLocate = (ImageView) findViewById(R.id.btn_locate);
		layoutLot = (LinearLayout) findViewById(R.id.layout_lot);

		tvParkName = (TextView) findViewById(R.id.tv_park_name);
		tvParkDistance = (TextView) findViewById(R.id.tv_park_dis);
		tvParkTotal = (TextView) findViewById(R.id.tv_park_total);
		ivParkPay = (ImageView) findViewById(R.id.iv_park_pay);
		tvParkAddress = (TextView) findViewById(R.id.tv_park_address);
		tvParkMoney = (TextView) findViewById(R.id.tv_park_money);
		btnNavigate = (Button) findViewById(R.id.btn_navigate);

		cbxTraffic.setOnCheckedChangeListener(this);
		cbxEbo.setOnCheckedChangeListener(this);

		btnLocate.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnLocate.setOnClickListener(this);
		btnNavigate.setOnClickListener(this);
		tvUserGoto.setOnClickListener(this);
	}

	private void initTopBar() {
		back = (ImageView) findViewById(R.id.back);
		etxSearch = (EditText) findViewById(R.id.search);
		cancel = (TextView) findViewById(R.id.cancel);
		back.setOnClickListener(this);
		etxSearch.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		onNavi_main();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * The zoom buttons step one level, re-enable the opposite button and disable themselves on
	 * reaching the map's limit. Both then reload parks.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_zoomIn:
			map.setMapStatus(MapStatusUpdateFactory.zoomIn());
			float mZoom = map.getMapStatus().zoom;
			btnZoomOut.setEnabled(true);
			if (mZoom == map.getMaxZoomLevel()) {
				btnZoomIn.setEnabled(false);
			}
			loadParks();
			break;
		case R.id.btn_zoomOut:
			map.setMapStatus(MapStatusUpdateFactory.zoomOut());
			mZoom = map.getMapStatus().zoom;
			btnZoomIn.setEnabled(true);
			if (mZoom == map.getMinZoomLevel()) {
				btnZoomOut.setEnabled(false);
			}
			loadParks();
			break;
		case R.id.back:
			onBackPressed();
			break;
		// Tapping the search field opens the suggestion panel and swaps the back arrow for cancel;
		// resetSearch undoes all of this.
		case R.id.search:
			etxSearch.setCursorVisible(true);
			layoutSuggest.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			back.setVisibility(View.GONE);
			break;
		case R.id.cancel:
			resetSearch();
			break;
		case R.id.btn_locate:
			if (locMarker == null) {
				ToastUtils.showWithShortTime("定位中", this);
			} else {
				map.animateMapStatus(MapStatusUpdateFactory.newLatLng(locMarker.getPosition()));
			}
			break;
		// The detail page opens only for a selected park with showDetail set. It receives that
		// marker's extras (the "park" entry) plus the user position under "loc" when known.
		case R.id.tv_user_goto:
			if (showDetail) {
				Bundle bundle = currentMarker.getExtraInfo();
				if (locMarker != null) {
					bundle.putParcelable("loc", locMarker.getPosition());
				}
				RedirectUtil.redirect(this, ParkMap_DetailActivity.class, bundle);
			}
			break;
		// The destination is the selected marker, or poiMarker when nothing is selected. The
		// installed-app check decides between handing off to the external navigation app and the
		// in-app navigation screen.
		case R.id.btn_navigate:
			if (locMarker == null) {
				ToastUtils.showWithShortTime("未获取到定位信息", this);
			} else {
				LatLng loc = locMarker.getPosition();
				LatLng des;
				if (currentMarker == null) {
					des = poiMarker.getPosition();
				} else {
					des = currentMarker.getPosition();
				}
				if (ToolsUtils.isAvailable(this, "com.baidu.BaiduMap")) {// 传入指定应用包名
					NaviParaOption option = new NaviParaOption();
					option.startName("我的位置").startPoint(loc).endName("目标位置").endPoint(des);
					BaiduMapNavigation.openBaiduMapNavi(option, this);
				} else {
					routePlanToNavi(loc, des);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		switch (id) {
		// Turning the traffic layer on also calls onNavi_road; turning it off only hides the
		// layer.
		case R.id.cbx_traffic:
			if (isChecked)
				onNavi_road();
			map.setTrafficEnabled(isChecked);
			break;
		}
		// The filter checkbox changes which zoom value loadParks sends, so the park list is
		// requested again.
		switch (id) {
		case R.id.cbx_ebo:
			loadParks();
			break;
		}
	}

	/**
	 * Passes start and end under "loc" and "des" to the in-app navigation screen.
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
	 * Restores the top bar and empties both the suggestion list and the field. Setting the text to
	 * "" also triggers afterTextChanged, which takes the empty branch and sends no search.
	 */
	private void resetSearch() {
		layoutSuggest.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		suggestionInfos.clear();
		suggestAdapter.notifyDataSetChanged();
		etxSearch.setText("");
		etxSearch.clearFocus();
		etxSearch.setCursorVisible(false);
		ToolsUtils.hideKeyboard(etxSearch);
	}

	class MyPoiResultListener implements OnGetPoiSearchResultListener {
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		/**
		 * A null result or null POI list leaves the previous suggestions on screen.
		 */
		@Override
		public void onGetPoiResult(PoiResult result) {
			if (result != null && result.getAllPoi() != null) {
				suggestionInfos.clear();
				suggestionInfos.addAll(result.getAllPoi());
				suggestAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Also serves long presses. Only one poi marker exists at a time: the old one is removed, the
	 * previous selection's icon is restored, and the new marker becomes currentMarker with its
	 * PoiInfo stored under "poi".
	 */
	@Override
	public void onSuggestClick(PoiInfo poiInfo) {
		if (poiMarker != null) {
			poiMarker.remove();
		}
		resetSearch();
		resetOverlay();
		MarkerOptions option = new MarkerOptions().position(poiInfo.location).icon(poiSelect).title("poi");
		poiMarker = (Marker) map.addOverlay(option);
		currentMarker = poiMarker;
		Bundle bundle = new Bundle();
		bundle.putParcelable("poi", poiInfo);
		poiMarker.setExtraInfo(bundle);
		setDetailInfo(poiInfo);
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(poiInfo.location));
	}

	/**
	 * Expects currentMarker to already be the marker for this park, because the distance is
	 * measured from locMarker to currentMarker. The lot count and fee rows go through getIdleCount
	 * and getFeeInfo.
	 */
	private void setDetailInfo(ParkBase park) {
		showDetail = park.getParkowner() == 0;
		layoutDetail.setVisibility(View.VISIBLE);
		tvParkName.setText(park.getParkname());
		layoutLot.setVisibility(View.VISIBLE);
		tvParkMoney.setVisibility(View.VISIBLE);
		tvUserGoto.setVisibility(showDetail ? View.VISIBLE : View.GONE);
		ivParkPay.setVisibility(showDetail ? View.VISIBLE : View.GONE);
		tvParkDistance.setVisibility(locMarker != null ? View.VISIBLE : View.GONE);
		if (locMarker != null) {
			tvParkDistance.setText(ToolsUtils.getDistance(
					DistanceUtil.getDistance(locMarker.getPosition(), currentMarker.getPosition())));
		}
		tvParkTotal.setText(String.format("车位：%s", getIdleCount(park.getLotcount())));
		tvParkAddress.setText(park.getParkadr());
		tvParkMoney.setText(getFeeInfo(park.getParkfeesummary()));
	}

	/**
	 * Search and long-press points have no lot or fee data, so those rows are hidden and the
	 * detail-page button is disabled.
	 */
	private void setDetailInfo(PoiInfo poiInfo) {
		layoutDetail.setVisibility(View.VISIBLE);
		tvUserGoto.setVisibility(View.GONE);
		showDetail = false;
		tvParkName.setText(poiInfo.name);
		if (locMarker != null) {
			tvParkDistance.setText(ToolsUtils.getDistance(DistanceUtil.getDistance(locMarker.getPosition(), poiInfo.location)));
		}
		layoutLot.setVisibility(View.GONE);
		tvParkMoney.setVisibility(View.GONE);
		tvParkAddress.setText(poiInfo.address);
		tvParkMoney.setVisibility(View.GONE);
	}

	/**
	 * Puts the selected park marker back to its default-style icon, rebuilt from the park's
	 * markdesc, and swaps the poi marker back to its default descriptor. It does not clear
	 * currentMarker; callers do that when needed.
	 */
	private void resetOverlay() {
		if (currentMarker != null && !currentMarker.getTitle().equals("poi")) {
			ParkBase park = (ParkBase) currentMarker.getExtraInfo().getSerializable("park");
			currentMarker.setIcon(getIcon(park.getMarkdesc(), IconGenerator.STYLE_DEFAULT));
		}
		if (poiMarker != null) {
			if (poiMarker.getIcon().equals(poiSelect)) {
				poiMarker.setIcon(poiDefault);
			}
		}
	}

	/**
	 * The zoom value sent depends on the filter checkbox: when checked, the live map zoom
	 * truncated to an int (15.7 gives 15); otherwise the fixed 18. onGetParkList rebuilds these
	 * same values to match the response.
	 */
	private void loadParks() {
		if (mapBaseApi == null) {
			mapBaseApi = new NA_GetMapBaseApi(handler, getApplication());
		}
		LatLng target = map.getMapStatus().target;
		if (cbxEbo.isChecked()) {
			mapBaseApi.get(GET_PARK_LIST, target.latitude, target.longitude, (int) map.getMapStatus().zoom,
					cbxEbo.isChecked());
		} else {
			mapBaseApi.get(GET_PARK_LIST, target.latitude, target.longitude, (int) currentScale, cbxEbo.isChecked());
		}
	}

	/**
	 * The list is applied only when the response equals a ParkListInfo built from the current
	 * centre, zoom value and checkbox. A response for a view the user has already moved away from
	 * is therefore dropped.
	 */
	private void onGetParkList(Message msg) {
		ParkListInfo info = (ParkListInfo) msg.obj;
		LatLng target = map.getMapStatus().target;
		ParkListInfo mInfo = new ParkListInfo(target.latitude, target.longitude,
				cbxEbo.isChecked() ? (int) map.getMapStatus().zoom : (int) currentScale, cbxEbo.isChecked());
		if (info.equals(mInfo)) {
			ArrayList<ParkBase> mParks = info.getParks();
			// Removes all old park markers except the selected one, matched by title, so the
			// selection survives a refresh.
			for (Marker mMarker : parks) {
				if (currentMarker != null && mMarker.getTitle().equals(currentMarker.getTitle())) {
					continue;
				}
				mMarker.remove();
			}
			parks.clear();
			boolean keep = false;
			for (ParkBase park : mParks) {
				// A selected park that is still in the new list keeps its existing marker object,
				// with its selected icon, instead of getting a new one.
				if (currentMarker != null && Integer.toString(park.getParkid()).equals(currentMarker.getTitle())) {
					keep = true;
					Marker marker = currentMarker;
					parks.add(marker);
				} else {
					// The title is the park id, and the park itself is stored under "park" for
					// clicks, resetOverlay and the detail page.
					MarkerOptions option = new MarkerOptions().position(new LatLng(park.getLat(), park.getLng()))
							.icon(getIcon(park.getMarkdesc(), IconGenerator.STYLE_DEFAULT))
							.title(park.getParkid() + "");
					Marker marker = (Marker) map.addOverlay(option);
					Bundle bundle = new Bundle();
					bundle.putSerializable("park", park);
					marker.setExtraInfo(bundle);
					parks.add(marker);
				}

			}
			// A selected park that dropped out of the new list is removed and its panel closed;
			// the poi marker is never removed here.
			if (!keep && currentMarker != null && !currentMarker.getTitle().equals("poi")) {
				currentMarker.remove();
				currentMarker = null;
				layoutDetail.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Back closes one layer at a time: first the suggestion panel, then the detail panel with its
	 * selection, and only then the screen.
	 */
	@Override
	public void onBackPressed() {
		if (layoutSuggest.getVisibility() == View.VISIBLE) {
			resetSearch();
		} else if (layoutDetail.getVisibility() == View.VISIBLE) {
			layoutDetail.setVisibility(View.GONE);
			resetOverlay();
			currentMarker = null;
		} else {
			finish();
		}
	}

	/**
	 * Always consumes the click. Every tapped marker is centred and raised, the location marker
	 * stops there, and tapping the already selected marker (same title) changes nothing.
	 */
	public class CustomMakerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			map.animateMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
			marker.setToTop();
			onNavi_icon();
			if (marker.getTitle().equals("myLoc")) {
				return true;
			}
			if (currentMarker == null || !marker.getTitle().equals(currentMarker.getTitle())) {
				resetOverlay();
				currentMarker = marker;
				Bundle bundle = marker.getExtraInfo();
				if ("poi".equals(currentMarker.getTitle())) {
					marker.setIcon(poiSelect);
					PoiInfo poiInfo = bundle.getParcelable("poi");
					setDetailInfo(poiInfo);
				} else {
					ParkBase park = (ParkBase) bundle.getSerializable("park");
					iconGenerator.setStyle(IconGenerator.STYLE_SELECT);
					marker.setIcon(getIcon(park.getMarkdesc(), IconGenerator.STYLE_SELECT));
					setDetailInfo(park);
				}
			}
			return true;
		}
	}

	/**
	 * An empty fee shows a no-information message, "0" shows a free label, and any other text is
	 * shown as given.
	 */
	private String getFeeInfo(String fee) {
		if (TextUtils.isEmpty(fee)) {
			fee = "暂无费用信息";
		} else if (fee.equals("0")) {
			fee = "免费";
		}
		return fee;
	}

	/**
	 * Any count that fails to parse, including null, shows the unknown label; for example "12"
	 * becomes "12" with the count unit appended.
	 */
	private String getIdleCount(String count) {
		String s = "未知";
		try {
			int co = Integer.parseInt(count);
			s = String.format("%s个", co);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Both poi descriptors come from the same drawable; the numbered park icons are built lazily
	 * by getIcon.
	 */
	private void initBds() {
		iconGenerator = new IconGenerator(ParkMap_MainActivity.this);
		poiDefault = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_position);
		poiSelect = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_position);
		bdDefault = new HashMap<>();
		bdSelect = new HashMap<>();
	}

	/**
	 * Empty or non-numeric text is drawn as "-1" and cached under key -1. Otherwise, for example,
	 * "7" uses key 7 in the map for the requested style, and the view is built only on a cache
	 * miss.
	 */
	private BitmapDescriptor getIcon(String desc, int style) {
		BitmapDescriptor bd;
		if (style == IconGenerator.STYLE_DEFAULT) {
			if (TextUtils.isEmpty(desc) || !ToolsUtils.isNumeric(desc)) {
				desc = "-1";
			}
			int index = Integer.parseInt(desc);
			if (bdDefault.get(index) != null) {
				bd = bdDefault.get(index);
			} else {
				bd = BitmapDescriptorFactory.fromView(iconGenerator.makeView(desc, style));
				bdDefault.put(index, bd);
			}
		} else {
			if (TextUtils.isEmpty(desc) || !ToolsUtils.isNumeric(desc)) {
				desc = "-1";
			}
			int index = Integer.parseInt(desc);
			if (bdSelect.get(index) != null) {
				bd = bdSelect.get(index);
			} else {
				iconGenerator.setStyle(IconGenerator.STYLE_SELECT);
				bd = BitmapDescriptorFactory.fromView(iconGenerator.makeView(desc, style));
				bdSelect.put(index, bd);
			}
		}
		return bd;
	}

	/**
	 * Returning false from the POI click leaves map POI taps unhandled here. A plain map tap
	 * closes the panel and clears the selection.
	 */
	class CustomMapClickListener implements BaiduMap.OnMapClickListener {
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}

		@Override
		public void onMapClick(LatLng latLng) {
			layoutDetail.setVisibility(View.GONE);
			resetOverlay();
			currentMarker = null;
		}
	}

	/**
	 * The pending location check is removed first so its dialog cannot appear after the screen is
	 * gone. The location listener is detached before the service stops, and the cached icons are
	 * recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(GET_LOCATION);
		locService.unregisterListener(locListener); // 注销掉监听
		locService.stop(); // 停止定位服务
		try {
			mapView.onDestroy();
		} catch (Exception e) {
		}
		for (Map.Entry<?, ?> entry : bdDefault.entrySet()) {
			Object val = entry.getValue();
			if (val instanceof BitmapDescriptor)
				((BitmapDescriptor) val).recycle();
		}
		for (Map.Entry<?, ?> entry : bdSelect.entrySet()) {
			Object val = entry.getValue();
			if (val instanceof BitmapDescriptor)
				((BitmapDescriptor) val).recycle();
		}
		map.clear();
	}

	/**
	 * The geocoder is created and given its listener once, then reused for each long press.
	 */
	private void geocode(PoiInfo poiInfo) {
		if (geocoder == null) {
			geocoder = GeoCoder.newInstance();
			geocoder.setOnGetGeoCodeResultListener(new CustomGeoCodeResultListener());
		}
		ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(poiInfo.location);
		geocoder.reverseGeoCode(option);
	}

	class CustomGeoCodeResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}

		/**
		 * The address fills both fields and the first nearby POI name, if any, replaces the name.
		 * The result is stored on poiMarker, and the panel is refreshed only if that marker is
		 * still selected.
		 */
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.name = result.getAddress();
			poiInfo.address = result.getAddress();
			poiInfo.location = result.getLocation();
			if (result.getPoiList() != null && result.getPoiList().size() > 0) {
				poiInfo.name = result.getPoiList().get(0).name;
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("poi", poiInfo);
			poiMarker.setExtraInfo(bundle);
			if (poiMarker.equals(currentMarker)) {
				setDetailInfo(poiInfo);
			}
		}
	}

	/**
	 * Drops a poi marker at once with a loading placeholder as its name and address, then starts
	 * reverse geocoding to replace them.
	 */
	class CustomMapLongClickListener implements BaiduMap.OnMapLongClickListener {
		@Override
		public void onMapLongClick(LatLng latLng) {
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.address = "获取中";
			poiInfo.location = latLng;
			poiInfo.name = "获取中";
			onSuggestClick(poiInfo);
			geocode(poiInfo);
		}
	}

	class MapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			AppLog.i("start");
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			AppLog.i("change");
		}

		/**
		 * Saves the settled centre for initMap to restore next time, then reloads parks for the
		 * new view.
		 */
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			LocalStorage.setLocationLat(ParkMap_MainActivity.this, mapStatus.target.latitude);
			LocalStorage.setLocationLng(ParkMap_MainActivity.this, mapStatus.target.longitude);
			loadParks();
		}
	}

}
