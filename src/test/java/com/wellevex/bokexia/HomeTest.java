/*
 * Checks the home screen: it is shown, covered by a login, then returned to. It must then show the
 * server's weather and one banner page per stored BannerInfo row, and its carousel must stop
 * turning once the screen is destroyed.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellevex.bokexia.model.BannerInfo;
import com.wellevex.bokexia.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTheServersWeatherAndBannersForTheUsersPositionOnceLoggedIn() {
        // Pausing and stopping stand for the login screen covering home; restart and resume bring
        // home back afterwards.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        Backend.loggedIn("13912340003"); // the login screen over home closes
        MainActivity home = shown.restart().resume().get();

        TextView temperature = home.findViewById(R.id.temperature);
        Backend.await(() -> temperature.length() > 0);
        // Matches two whole-degree temperatures, each possibly negative, such as -3℃~8℃.
        assertTrue(temperature.getText().toString().matches("-?\\d+℃~-?\\d+℃"));
        assertTrue(((TextView) home.findViewById(R.id.weaterDesc)).length() > 0);

        Backend.await(() -> !DataSupport.findAll(BannerInfo.class).isEmpty());
        ViewPager banners = home.findViewById(R.id.viewPager);
        assertEquals(DataSupport.findAll(BannerInfo.class).size(), banners.getAdapter().getCount());

        // Records the current page, destroys the screen, then runs the main looper for five
        // seconds; a carousel still scheduled would have moved past this page.
        int page = banners.getCurrentItem();
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page, banners.getCurrentItem()); // the carousel stops with its screen
    }
}
