// Stand-in for the Baidu map SDK's MapView: a plain View with no map tiles behind it. It draws the
// markers of its BaiduMap where they fall on a Web Mercator plane around the map centre (256 dp per
// world at zoom 0, doubling each level), and turns a tap into a marker click (the topmost marker
// under the finger) or a map click, and a long press into a map long click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Shows a BaiduMap.
 */
public class MapView extends View {
    private static final int BACKGROUND = 0xFFEDE9E1;

    private final BaiduMap map;
    private final GestureDetector gestures;
    private boolean zoomControls = true, scaleControl = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setBackgroundColor(BACKGROUND);
        // Taps and long presses only; unlike the SDK's view, drags and pinches never move the map.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                map.onTap(fromScreen(e.getX(), e.getY()), markerAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.onLongPress(fromScreen(e.getX(), e.getY()));
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no controls; the settings are kept only. */
    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    /** Nothing to resume: the stand-in renders nothing in the background. */
    public void onResume() {
    }

    public void onPause() {
    }

    /** Stops the map's listener calls. */
    public void onDestroy() {
        map.onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                map.onLoaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : map.overlays()) {
            // Only markers are drawn; the SDK's view also draws other overlay kinds.
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (bitmap != null) {
                PointF p = toScreen(marker.getPosition());
                canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(), null);
            }
        }
    }

    /** The topmost marker whose image covers the view point, or null. */
    private Marker markerAt(float x, float y) {
        List<Overlay> overlays = map.overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlays.get(i);
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
            if (bitmap == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            if (x >= p.x - bitmap.getWidth() / 2f && x <= p.x + bitmap.getWidth() / 2f
                    && y >= p.y - bitmap.getHeight() && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    /** Pixels across the whole world at the current zoom. */
    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getMapStatus().zoom);
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Where a point of the earth falls in this view. */
    PointF toScreen(LatLng point) {
        LatLng centre = map.getMapStatus().target;
        double size = worldSize();
        double x = (mercatorX(point.longitude) - mercatorX(centre.longitude)) * size + getWidth() / 2.0;
        double y = (mercatorY(point.latitude) - mercatorY(centre.latitude)) * size + getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    /** The point of the earth under a point of this view. */
    LatLng fromScreen(float x, float y) {
        LatLng centre = map.getMapStatus().target;
        double size = worldSize();
        double mx = mercatorX(centre.longitude) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(centre.latitude) + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360 - 180);
    }
}
