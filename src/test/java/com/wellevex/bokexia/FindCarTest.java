package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.bokexia.ui.activity.search.LS_SearchCarActivity;
import com.wellevex.bokexia.ui.activity.search.Search_CarMainActivity;
import com.wellevex.bokexia.ui.activity.search.Search_LocationMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindCarTest {

    @After
    public void noPreview() {
        System.clearProperty("wellevex.qr.preview");
    }

    @Test
    public void aCarMarkedByQrIsFoundOnTheDownloadedFloorMap() throws Exception {
        Backend.loggedIn("13950000001");
        // The car park's code beside the car: park 3301001, floor B1, point 4 (A区).
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-A区001-4-1");
        Robolectric.buildActivity(QRcodeActivity.class).setup();
        Intent marked = Backend.started();
        assertEquals(Search_LocationMainActivity.class.getName(), marked.getComponent().getClassName());
        Activity location = Robolectric.buildActivity(Search_LocationMainActivity.class, marked).setup().get();
        assertEquals("爱车位置：B1A区001附近", ((TextView) location.findViewById(R.id.carLocation)).getText().toString());

        location.findViewById(R.id.location_download_map).performClick();
        Backend.await(() -> ((ImageView) location.findViewById(R.id.mapView)).getDrawable() != null);

        // Later, at point 6 (C区) of the same floor.
        Backend.showToScanner("http://www.example.com/q?content=1-3301001-B1-C区-6-1");
        location.findViewById(R.id.location_find_car).performClick();
        Robolectric.buildActivity(LS_SearchCarActivity.class, Backend.started()).setup();
        Intent route = Backend.started();
        assertEquals(Search_CarMainActivity.class.getName(), route.getComponent().getClassName());
        Robolectric.buildActivity(Search_CarMainActivity.class, route).setup();
        Backend.await(() -> ShadowToast.showedToast("您可以参考车位编号确认方向"));
        assertFalse(ShadowToast.showedToast("无效位置，请扫描其他二维码!"));
    }
}
