/*
 * Robolectric tests of app start that launch through StartApp.launch. The first launch shows the
 * guide pager, whose dots follow the page and whose login link opens home. A second launch in the
 * same test skips the guide and lands on MainActivity, showing today's date, the driving limit and
 * the "more" popup.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.sys.SplashActivity;
import com.wellevex.bokexia.utils.DateHelper;
import com.wellevex.bokexia.view.ScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheGuideWhoseDotsFollowThePage() {
        Activity guide = StartApp.launch();
        assertTrue(guide instanceof SplashActivity);
        LinearLayout dots = guide.findViewById(R.id.imgFlagContainer);
        assertEquals(3, dots.getChildCount());
        // Dots are checked by the drawable resource their background was created from. The first
        // dot starts focused.
        assertEquals(R.drawable.dot_splash_focus, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        ((ScrollViewPager) guide.findViewById(R.id.imagebrowser)).setCurrentItem(1);
        // After moving to page 1, the first dot turns to the blur drawable and the second takes
        // focus.
        assertEquals(R.drawable.dot_splah_blur, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_splash_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

        // The login link starts home and finishes the guide, so the guide cannot be returned to.
        guide.findViewById(R.id.loginTv).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // This first launch goes through the guide, which makes the next launch that of a
        // returning user.
        StartApp.launch();
        Activity home = StartApp.launch();
        assertTrue(home instanceof MainActivity);
        assertEquals(DateHelper.getCurrentDate(), ((TextView) home.findViewById(R.id.date)).getText().toString());
        assertEquals(DateHelper.getCurrentLimit(), ((TextView) home.findViewById(R.id.limits)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_park).getVisibility());

        home.findViewById(R.id.more).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        assertEquals("扫一扫", ((TextView) more.getContentView().findViewById(R.id.sysLt)).getText().toString());
    }
}
