// Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView, with no map data behind it. It
// keeps the overlays (markers), the map status (centre and zoom within the zoom limits) and the
// settings, and calls the app's listeners: status changes after each change of status, map loaded once
// the view is shown, marker click, map click and long click for the taps its MapView gets. Listeners
// are called on the main thread after the call that caused them returns.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MapView.
 */
public class BaiduMap {
    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /** Until the app sets one, the map shows the centre of Beijing. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private float maxZoom = 21f, minZoom = 3f;
    private boolean trafficEnabled;
    private boolean loaded, destroyed;

    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMapLoadedCallback mapLoadedCallback;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        /** Returns whether the click was handled. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.mapLongClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Kept only: no traffic layer is drawn, unlike the SDK's map.
     */
    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        this.maxZoom = max;
        this.minZoom = min;
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public float getMinZoomLevel() {
        return minZoom;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Like setMapStatus: the stand-in does not animate, the map moves at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * Applies the change, keeping the zoom within the limits; when the status changed, the status
     * listener then hears start (with the old status), change and finish (with the new one).
     */
    private void changeStatus(MapStatusUpdate update) {
        final MapStatus from = status;
        MapStatus to = update.applyTo(from);
        final MapStatus next = new MapStatus(to.target, Math.max(minZoom, Math.min(maxZoom, to.zoom)));
        if (next.equals(from)) {
            return;
        }
        status = next;
        redraw();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(from);
                    statusChangeListener.onMapStatusChange(next);
                    statusChangeListener.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    /** Adds a marker (or other overlay) on top of the others and returns it. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /** Takes every overlay off the map. */
    public void clear() {
        overlays.clear();
        redraw();
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    void toTop(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlays.add(overlay);
            redraw();
        }
    }

    /** The overlays from bottom to top. */
    List<Overlay> overlays() {
        return overlays;
    }

    void redraw() {
        view.invalidate();
    }

    /** The view is shown: tells the loaded callback, the first time. */
    void onLoaded() {
        if (!loaded && !destroyed) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    /** A tap on the view at a point, on a marker or (marker null) on the map itself. */
    void onTap(LatLng point, Marker marker) {
        if (marker != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        } else if (mapClickListener != null) {
            // onMapPoiClick is never called here; the SDK calls it for place label taps.
            mapClickListener.onMapClick(point);
        }
    }

    void onLongPress(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** The view is destroyed: no more listener calls. */
    void onDestroy() {
        destroyed = true;
    }
}
