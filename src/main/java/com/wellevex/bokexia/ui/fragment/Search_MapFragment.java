/*
 * Displays a floor map bitmap in a zoomable PhotoView. The bitmap is either handed in through
 * newInstance or decoded from floor.Map bytes on a background task. All display changes go through
 * the handler: message 0 shows mapWithroute, SEND_ORITATION shows a rotated copy of it, and
 * replace swaps mapWithroute and then posts 0. mapWithroute stays the base image for every
 * rotation.
 */
package com.wellevex.bokexia.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.search.tFloor;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.wellevex.bokexia.view.photoview.PhotoView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Search_MapFragment extends Fragment {
	private PhotoView mapView;
	private tFloor floor;
	/**
	 * Holds the last angle received through SEND_ORITATION; it is also applied once when the map
	 * is decoded in the background.
	 */
	private int rotate;
	private Bitmap mapWithroute;
	private Bitmap rotateBitMap;
	/**
	 * Set to 2 when a large image is decoded at half density.
	 */
	private int proportion = 1;
	private CustomProgressDialog dialog = null;

	public static final int SEND_ORITATION = 121;
	/**
	 * Filled in by Bytes2Bimap and used by message 0 to size the maximum zoom.
	 */
	private float screenWidth;

	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any incoming message closes the progress dialog if one is showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				mapView.setImageBitmap(mapWithroute);
				// Measures how many screen widths the bitmap spans. For example, a 2160 px wide
				// map on a 1080 px screen gives 2, so the maximum zoom becomes 4; maps no wider
				// than the screen keep PhotoView's own limit.
				float max = mapWithroute.getWidth() / screenWidth;
				if (max > 1) {
					mapView.setMaxScale(2 * max);
				}
				break;
			case SEND_ORITATION:
				rotate = (Integer) msg.obj;
				Matrix matrix = new Matrix();
				matrix.reset();
				// Rotates by the complement of the angle, so rotate 90 becomes preRotate 270. Each
				// copy is built from mapWithroute, so angles replace each other rather than add
				// up.
				matrix.preRotate(360 - rotate);
				rotateBitMap = Bitmap.createBitmap(mapWithroute, 0, 0, mapWithroute.getWidth(),
						mapWithroute.getHeight(), matrix, true);
				mapView.setImageBitmap(rotateBitMap);
				break;
			default:
				break;
			}
		}
	};

	public static Search_MapFragment newInstance(tFloor floor, Bitmap mapWithroute) {
		Search_MapFragment fragment = new Search_MapFragment();
		fragment.floor = floor;
		fragment.mapWithroute = mapWithroute;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(getActivity(), R.layout.fragment_search_carmap, null);
		mapView = (PhotoView) contentView.findViewById(R.id.mapView);

		// With no bitmap passed in, the map is decoded from floor.Map in the background and shown
		// later via message 0.
		if (mapWithroute == null) {
			loadingImage();
		} else {
			mapView.setImageBitmap(mapWithroute);
		}

		return contentView;
	}

	@SuppressWarnings("static-access")
	private void loadingImage() {
		App app = (App) getActivity().getApplication();
		app.execute(new loadImageThread());
	}

	/**
	 * 进行图片处理，旋转，生成bitmap对象
	 */
	class loadImageThread extends Thread {
		@Override
		public void run() {
			super.run();
			// If decoding yields null, the task stops and the view stays empty.
			Bitmap tmap = Bytes2Bimap(floor.Map);
			if (tmap == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.reset();
			// Uses whatever rotate holds when the task runs.
			matrix.preRotate(rotate);
			mapWithroute = Bitmap.createBitmap(tmap, 0, 0, tmap.getWidth(), tmap.getHeight(), matrix, true);
			// The bitmap is built off the main thread and only shown through the handler.
			handler.sendEmptyMessage(0);
		}

	}

	public Bitmap Bytes2Bimap(byte[] b) {
		Bitmap img = null;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		// An empty array returns null, which loadImageThread treats as nothing to show.
		if (b.length != 0) {
			InputStream input = new ByteArrayInputStream(b);
			try {
				// 大于600KB的图片采用下采样
				if (input.available() > 1024 * 600) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inTargetDensity = metrics.densityDpi;
					opts.inScaled = true;
					proportion = 2;
					// Setting the source density to twice the target scales each side by half. For
					// example, a 2000×1000 image decodes as 1000×500.
					opts.inDensity = proportion * metrics.densityDpi;
					return BitmapFactory.decodeStream(input, null, opts);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			img = BitmapFactory.decodeStream(input);
		}
		return img;
	}

	public ImageView getMapView() {
		return mapView;
	}

	/**
	 * Exposes the handler so callers can post SEND_ORITATION with an Integer angle in obj.
	 */
	public Handler getHander() {
		return handler;
	}

	/**
	 * 替换地图并刷新显示
	 */
	public void replace(Bitmap bitMap) {
		if (bitMap != null) {
			mapWithroute = bitMap;
			handler.sendEmptyMessage(0);
		}
	}

}
