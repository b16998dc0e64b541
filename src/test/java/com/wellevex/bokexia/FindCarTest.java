/*
 * Drives the find-my-car flow: scanned codes lead from the scanner screen to the car's location,
 * its floor map and a route search from a second point. Each next screen is built from the intent
 * the previous one started, taken with Backend.started(), and Backend.await waits for results that
 * arrive later. Two further tests check that the shared route finder plans each query from its own
 * start, and that the photo screen keeps its output file across recreation.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.search.FindWayService;
import com.wellevex.bokexia.search.tKeyPoint;
import com.wellevex.bokexia.search.tLine;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.bokexia.ui.activity.search.LS_SearchCarActivity;
import com.wellevex.bokexia.ui.activity.search.Search_CarMainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_LocationMainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_LocationPhotoActivity;
import com.wellevex.bokexia.utils.LocalStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindCarTest {

    /**
     * Runs after each test, so a value of the QR preview property set during one test cannot carry
     * into the next.
     */
    @After
    public void noPreview() {
        System.clearProperty("wellevex.qr.preview");
    }

    @Test
    public void aCarMarkedByQrIsFoundOnTheDownloadedFloorMap() throws Exception {
        Backend.loggedIn("13950000001");
        // The car park's code beside the car: park 3301001, floor B1, point 4 (A区).
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-A区001-4-1");
        // The scanner screen is only set up, never clicked; the intent it starts must name the
        // location screen.
        Robolectric.buildActivity(QRcodeActivity.class).setup();
        Intent marked = Backend.started();
        assertEquals(Search_LocationMainActivity.class.getName(), marked.getComponent().getClassName());
        // The location screen is built from that same intent, so its car text comes from the
        // scanned code: floor B1 followed by area and number A区001.
        Activity location = Robolectric.buildActivity(Search_LocationMainActivity.class, marked).setup().get();
        assertEquals("爱车位置：B1A区001附近", ((TextView) location.findViewById(R.id.carLocation)).getText().toString());

        location.findViewById(R.id.location_download_map).performClick();
        // The map arrives later, so the test waits until the map view holds a drawable instead of
        // checking at once.
        Backend.await(() -> ((ImageView) location.findViewById(R.id.mapView)).getDrawable() != null);

        // Later, at point 6 (C区) of the same floor.
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-C区-6-1");
        // Find car starts LS_SearchCarActivity, which is built from the intent this click started;
        // the route screen is then the intent that screen starts.
        location.findViewById(R.id.location_find_car).performClick();
        Robolectric.buildActivity(LS_SearchCarActivity.class, Backend.started()).setup();
        Intent route = Backend.started();
        assertEquals(Search_CarMainActivity.class.getName(), route.getComponent().getClassName());
        Robolectric.buildActivity(Search_CarMainActivity.class, route).setup();
        // The route toast must appear and the invalid-position toast must not, because points 4
        // and 6 are both on B1's paths.
        Backend.await(() -> ShadowToast.showedToast("您可以参考车位编号确认方向"));
        assertFalse(ShadowToast.showedToast("无效位置，请扫描其他二维码!"));
    }

    @Test
    public void aCarPointMissingFromThePathsEndsThePlanningAfterAFailedDownloadIsRetried() throws Exception {
        Backend.loggedIn("13950000002");
        // The car's code names point 99, which B1's path data lacks; the owner stands at point 6.
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-X区-99-1");
        Robolectric.buildActivity(QRcodeActivity.class).setup();
        // The location screen's intent is consumed and not built, so the next started intent is
        // the route screen's.
        Backend.started();
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-C区-6-1");
        // Built with no intent, unlike the first test.
        Robolectric.buildActivity(LS_SearchCarActivity.class).setup();
        Activity car = Robolectric.buildActivity(Search_CarMainActivity.class, Backend.started()).setup().get();

        // A replan before any map is there.
        car.findViewById(R.id.search_replan).performClick();
        // Replan starts a screen for its result; answering RESULT_OK with no data brings control
        // back to the route screen before any map exists.
        shadowOf(car).receiveResult(Backend.started(), Activity.RESULT_OK, null);

        // A map that can't be stored (a file stands where its folder goes) is told and can be fetched again.
        File blocker = new File(car.getFilesDir(), "map");
        // createNewFile returns true only if nothing named map existed yet; the plain file now
        // sits where the map's folder would be made.
        assertTrue(blocker.createNewFile());
        car.findViewById(R.id.location_download_map).performClick();
        Backend.await(() -> ShadowToast.showedToast("地图下载失败！"));
        // After the failure the download button stays visible, so the user can try again.
        assertEquals(View.VISIBLE, car.findViewById(R.id.location_download_map).getVisibility());
        // With the blocker gone, the retry can store the map, and planning then reaches point 99,
        // which ends in the invalid-position toast.
        assertTrue(blocker.delete());
        car.findViewById(R.id.location_download_map).performClick();
        Backend.await(() -> ShadowToast.showedToast("无效位置，请扫描其他二维码!"));
        // Once planning has ended, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRouteFromAnotherStartIsPlannedAfresh() {
        // Points 0 - 1 - 2 in a row, each id its place in the list.
        List<tKeyPoint> points = new ArrayList<>();
        List<tLine> lines = new ArrayList<>();
        for (int id = 0; id < 3; id++) {
            tKeyPoint point = new tKeyPoint();
            point.ID = id;
            point.PointX = 100 * id;
            points.add(point);
            if (id > 0) {
                tLine line = new tLine();
                line.StartPoint = id - 1;
                line.StopPoint = id;
                line.Weight = 100;
                lines.add(line);
            }
        }
        // Both queries below go to the same instance after one init.
        FindWayService ways = FindWayService.getInstance();
        ways.init(points, lines);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        // From 0 to 2 the route has two legs, 0→1 and 1→2.
        assertEquals(2, ways.GetBestWay(0, 2, activity).size());
        // From start 1 the first leg must begin at x = 100; a route kept from the previous query
        // would begin at 0.
        assertEquals(100, ways.GetBestWay(1, 2, activity).get(0).startPointX);
    }

    @Test
    public void aPhotoTakenWhileItsScreenWasRecreatedIsKept() {
        ActivityController<Search_LocationPhotoActivity> screen = Robolectric.buildActivity(Search_LocationPhotoActivity.class).setup();
        // The photo screen starts the camera at once with an output Uri; that Uri's path is where
        // the photo must be recorded.
        Uri photo = shadowOf(screen.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating replaces the instance, so the result below reaches a new one that must still
        // know that Uri.
        screen.recreate();
        screen.get().onActivityResult(Search_LocationPhotoActivity.ACTION_TAKING_PHOTO, Activity.RESULT_OK, null);
        assertEquals(photo.getPath(), LocalStorage.locationPhoto(screen.get()));
    }
}
