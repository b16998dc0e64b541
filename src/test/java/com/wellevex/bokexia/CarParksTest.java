/*
 * Robolectric tests of the park map screens against the local backend. They cover finding a park
 * near a searched place and following it to its detail, fee page, floor map and navigation;
 * downloading floor maps served without a length; matching each park-list answer to its own
 * request; and leaving the map before any location arrives. tap projects a latitude and longitude
 * to screen pixels from the map's current status, using mercatorY for the vertical axis, and sends
 * a down and an up touch at that point.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.wellevex.bokexia.api.NA_GetMapBaseApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.model.ParkListInfo;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.ParkMap_DetailActivity;
import com.wellevex.bokexia.ui.activity.ParkMap_FeeActivity;
import com.wellevex.bokexia.ui.activity.ParkMap_MainActivity;
import com.wellevex.bokexia.ui.activity.navi.Navi_MainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_ShowMapActivity;
import com.wellevex.bokexia.view.ProgressWheelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CarParksTest {

    @Test
    public void aParkNearASearchedPlaceShowsItsDetailFeePageAndNavigation() {
        Backend.loggedIn("13940000001");
        // The home screen's park entry starts the map screen, which is built from the queued
        // intent.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_park).performClick();
        Activity map = Robolectric.buildActivity(ParkMap_MainActivity.class, next()).setup().get();

        EditText search = map.findViewById(R.id.search);
        // Clicking the field first and then typing makes the map screen fetch suggestions for the
        // text.
        search.performClick();
        search.setText("武林广场");
        ListView suggestions = map.findViewById(R.id.suggestList);
        Backend.await(() -> suggestions.getAdapter().getCount() > 0);
        // The row is built with getView and clicked directly, so the click goes to the listener
        // the adapter sets on the row view.
        suggestions.getAdapter().getView(0, null, suggestions).performClick();

        // The server's parks around the place come as markers; the one of 武林广场地下停车场 is tapped.
        TextView name = map.findViewById(R.id.tv_park_name);
        // Markers arrive asynchronously and tap always returns true, so the tap is repeated on
        // each wait round until the info panel names the park.
        Backend.await(() -> tap(map.findViewById(R.id.mapView), 30.2745, 120.1632)
                && "武林广场地下停车场".equals(name.getText().toString()));
        assertEquals("首小时5元，之后每小时2元，每日最高40元，15分钟内免费",
                ((TextView) map.findViewById(R.id.tv_park_money)).getText().toString());

        // The go button on the info panel opens the park's detail page.
        map.findViewById(R.id.tv_user_goto).performClick();
        Activity detail = Robolectric.buildActivity(ParkMap_DetailActivity.class, next()).setup().get();
        ViewPager images = detail.findViewById(R.id.pagerParkImg);
        // The image pager gets an adapter only after the detail reply arrives; this park has three
        // images.
        Backend.await(() -> images.getAdapter() != null);
        assertEquals(3, images.getAdapter().getCount());
        // With false as the third argument, a back press must leave the dialog showing.
        ProgressWheelDialog download = new ProgressWheelDialog(detail, "0%", false); // as the floor map's download shows it
        download.show();
        download.onBackPressed();
        assertTrue(download.isShowing());

        detail.findViewById(R.id.layout_fee).performClick();
        Activity fee = Robolectric.buildActivity(ParkMap_FeeActivity.class, next()).setup().get();
        // The fee page loads PARK_FEE_URL with the park's code and owner as query parameters.
        assertEquals(Constants.PARK_FEE_URL + "?parkcode=3301001&parkowner=0",
                shadowOf((WebView) fee.findViewById(R.id.webView)).getLastLoadedUrl());

        // The park's floor map, fetched from the detail page, opens on the map page.
        detail.findViewById(R.id.tvDownload).performClick();
        // The download asks for confirmation first. Its positive button fetches the floor map, and
        // the map page is started once the map is in.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos).performClick();
        assertEquals(Search_ShowMapActivity.class.getName(), Backend.started().getComponent().getClassName());

        // External storage is marked mounted before navigation starts; route planning still fails
        // here, so the navigation screen shows the failure toast and finishes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.layoutNavigate).performClick();
        Activity navi = Robolectric.buildActivity(Navi_MainActivity.class, next()).setup().get();
        assertEquals("路径规划失败", ShadowToast.getTextOfLatestToast());
        assertTrue(navi.isFinishing());
    }

    @Test
    public void floorMapsSentWithoutALengthAreDownloaded() {
        Backend.loggedIn("13940000013");
        // The server streams floor maps with no Content-Length: fetched on the map page...
        Activity page = Robolectric.buildActivity(Search_ShowMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Search_ShowMapActivity.class).putExtra("parkcode", "3301002")).setup().get();
        page.findViewById(R.id.location_download_map).performClick();
        ViewPager floors = page.findViewById(R.id.viewpager);
        // The floor pager's adapter is set once the download completes.
        Backend.await(() -> floors.getAdapter() != null);
        // ...and in the background.
        MapVersionInfo map = new MapVersionInfo();
        map.setParkcode("3301001");
        map.setVersion("2");
        ((App) page.getApplication()).getDownloadService().addDownloadTask(map);
        Backend.await(() -> new File(page.getFilesDir(), "map/3301001_2").exists());
    }

    @Test
    public void eachParkListAnswerIsLabelledWithItsOwnRequest() {
        Backend.loggedIn("13940000012");
        // Handler callbacks run on the main looper, so answers are appended in order of arrival,
        // not in order of request.
        List<ParkListInfo> answers = new ArrayList<>();
        NA_GetMapBaseApi api = new NA_GetMapBaseApi(new Handler(Looper.getMainLooper(), msg -> answers.add((ParkListInfo) msg.obj)),
                RuntimeEnvironment.getApplication());
        // The map moves from Hangzhou to Ningbo before the first answer is in.
        api.get(1, 30.2745, 120.1632, 18, false);
        api.get(1, 29.8707, 121.5518, 18, false);
        Backend.await(() -> answers.size() == 2);
        for (ParkListInfo answer : answers) {
            // Each answer's own latitude picks the expected park: above 30 is the Hangzhou request
            // at 30.2745, otherwise the Ningbo one at 29.8707. An answer carrying the other
            // request's point therefore fails.
            assertEquals(answer.getLat() > 30 ? "武林广场地下停车场" : "天一广场停车场", answer.getParks().get(0).getParkname());
        }
    }

    @Test
    public void leavingTheMapBeforeAFixShowsNoDialogLater() {
        // The map screen is created and destroyed at once, so no location arrives while it lives.
        Robolectric.buildActivity(ParkMap_MainActivity.class).create().destroy();
        // Runs three seconds of main-looper time so any delayed callback the screen posted gets to
        // run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // No dialog may have been shown at any point in the test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger tap just above a point of the map (marker images hang above their point); Web Mercator, 256 dp at zoom 0. */
    private static boolean tap(MapView view, double lat, double lng) {
        MapStatus status = view.getMap().getMapStatus();
        // This is the map width in pixels at this zoom: 256 dp times density times 2^zoom. At
        // density 1 and zoom 18 that is 67,108,864 px, so 0.001 degrees of longitude is about 186
        // px.
        double size = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, status.zoom);
        float x = (float) ((lng - status.target.longitude) / 360 * size + view.getWidth() / 2.0);
        // Screen y grows downward, as mercatorY does, so a point north of the centre gets a
        // smaller y.
        float y = (float) ((mercatorY(lat) - mercatorY(status.target.latitude)) * size + view.getHeight() / 2.0) - 4;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    private static double mercatorY(double lat) {
        // Web Mercator y scaled so that the equator gives 0.5 and it falls toward 0 as latitude
        // rises; latitude 30.2745 gives about 0.4117.
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
