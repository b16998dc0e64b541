/*
 * Robolectric tests of the QR scanner. Each test gives Backend.showToScanner the scanned content,
 * builds QRcodeActivity and checks the intent it started, which Backend.started() returns. Plain
 * text goes to the default result screen, a coupon code opens the coupon page in WebBrower, and a
 * card code of another host opens as a link. A last test checks that a GET answered with a
 * non-JSON page reaches its listener's onError.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.wellevex.bokexia.api.GetDataListener;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.ui.activity.qrcode.DefaulQRResultActivity;
import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.bokexia.ui.activity.sys.WebBrower;
import com.wellevex.bokexia.utils.VolleyWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class QRcodeTest {

    /**
     * The preview setting is a system property, which outlives a test, so it is cleared after each
     * one.
     */
    @After
    public void noPreview() {
        System.clearProperty("wellevex.qr.preview");
    }

    @Test
    public void aScannedPlainTextIsShownAsItIs() throws Exception {
        Backend.showToScanner("B2-017");
        Robolectric.buildActivity(QRcodeActivity.class).setup();
        Intent next = Backend.started();
        assertEquals(DefaulQRResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("B2-017", next.getStringExtra("result"));
    }

    @Test
    public void aScannedCouponCodeOpensTheCouponPageForTheUsersCars() throws Exception {
        Backend.loggedIn("13950000011");
        Backend.registerCar("浙A5C011");

        // The dash-separated content maps, as the assertion below shows, to the fields 3301001→pc,
        // 77→id, 武林广场→pn, 武林物业→un, 5→nu and 1→ut. The user's registered plate is added as carno.
        Backend.showToScanner("http://www.example.com/q?content=2-3301001-77-武林广场-武林物业-5-1");
        Activity scanner = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        Intent next = Backend.started();
        assertTrue(scanner.isFinishing());
        assertEquals("领取抵扣券", next.getStringExtra("title"));
        WebView page = Robolectric.buildActivity(WebBrower.class, next).setup().get().findViewById(R.id.webView);
        assertEquals(Constants.CouponURL + "?pc=3301001&id=77&pn=武林广场&un=武林物业&nu=5&ut=1&carno="
                + URLEncoder.encode("浙A5C011", "utf-8"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aStoredCardCodeOfAnotherHostOpensAsALinkWithoutTheUsersMobile() throws Exception {
        Backend.loggedIn("13950000012");
        // The code goes out unchanged as the view intent's data, so no mobile number is appended
        // to it.
        String code = "http://www.example.com/card?content=4-3301001-88";
        Backend.showToScanner(code);
        Robolectric.buildActivity(QRcodeActivity.class).setup();
        Intent next = Backend.started();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(code, next.getDataString());
    }

    /** A GET answered with a page that is not JSON reaches the caller as an error. */
    @Test
    public void aGetAnsweredWithAPageReportsAnError() {
        Object[] answer = new Object[1];
        // The listener records "success" or the error object, and the test waits until either is
        // set.
        VolleyWrapper.getInstance(RuntimeEnvironment.getApplication()).get(Constants.PARK_FEE_URL + "?parkcode=3301001", new GetDataListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = "success";
            }

            @Override
            public void onError(Object error) {
                answer[0] = error;
            }

            @Override
            public void getData() {
            }
        });
        Backend.await(() -> answer[0] != null);
        assertEquals("网络异常，请稍后再试！", answer[0]);
    }
}
