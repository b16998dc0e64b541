/*
 * Shows a single location on a Baidu map with a "P" marker, centred on the lat and lng extras and
 * titled with the "name" extra. The user can toggle the traffic layer and zoom with two custom
 * buttons, which disable themselves at the zoom limits set on the map.
 */
package com.wellevex.bokexia.ui.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.IconGenerator;

public class Park_AddressActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private MapView mapView;
	private Bundle bundle;
	private BaiduMap map;
	private ImageView btnZoomIn, btnZoomOut;
	/**
	 * The zoom range handed to the map; the zoom buttons compare against the map's own reported
	 * limits.
	 */
	private float minScale = 8f, maxScale = 20f;// 地图的缩放等级
	/**
	 * The zoom level applied when the map first opens.
	 */
	private float currentScale = 18f;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_act_address);
		bundle = getIntent().getExtras();
		initTopBar();
		findViews();
		initMap();
	}

	private void initTopBar() {
		BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
		baseHeader.setMiddleLabel(bundle.getString("name"));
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
		mapView = (MapView) findViewById(R.id.mapView);
		CheckBox cbxTraffic = (CheckBox) findViewById(R.id.cbx_traffic);
		btnZoomIn = (ImageView) findViewById(R.id.btn_zoomIn);
		btnZoomOut = (ImageView) findViewById(R.id.btn_zoomOut);
		cbxTraffic.setOnCheckedChangeListener(this);
		btnZoomOut.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
	}

	private void initMap() {
		map = mapView.getMap();
		map.setMaxAndMinZoomLevel(maxScale, minScale);
		// The map's built-in zoom and scale controls are hidden; the layout's two image buttons
		// handle zoom instead.
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		// Missing lat or lng extras read as 0.0.
		LatLng latLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
		MapStatus mMapStatus = new MapStatus.Builder().zoom(currentScale).target(latLng).build();
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
		// Compass settings are applied only once the map has loaded, placing the compass 25 dp in
		// from the corner.
		map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				map.getUiSettings().setCompassEnabled(true);
				int margin = ToolsUtils.dip2px(Park_AddressActivity.this, 25f);
				map.getUiSettings().setCompassPosition(new Point(margin, margin));
			}
		});
		IconGenerator generator = new IconGenerator(this);
		generator.setStyle(IconGenerator.STYLE_SELECT);
		// The marker bitmap is generated from the text "P" in the selected style.
		BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(generator.makeIcon("P"));
		MarkerOptions option = new MarkerOptions().position(latLng).icon(bd);
		map.addOverlay(option);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		map.setTrafficEnabled(isChecked);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_zoomIn:
			map.setMapStatus(MapStatusUpdateFactory.zoomIn());
			// After zooming in, zoom out is re-enabled, and zoom in is disabled once the level
			// equals the map's maximum, which is set from maxScale.
			float mZoom = map.getMapStatus().zoom;
			btnZoomOut.setEnabled(true);
			if (mZoom == map.getMaxZoomLevel()) {
				btnZoomIn.setEnabled(false);
			}
			break;
		case R.id.btn_zoomOut:
			map.setMapStatus(MapStatusUpdateFactory.zoomOut());
			// After zooming out, zoom in is re-enabled, and zoom out is disabled once the level
			// equals the minimum set from minScale.
			float mZoom2 = map.getMapStatus().zoom;
			btnZoomIn.setEnabled(true);
			if (mZoom2 == map.getMinZoomLevel()) {
				btnZoomOut.setEnabled(false);
			}
			break;
		}
	}
}
