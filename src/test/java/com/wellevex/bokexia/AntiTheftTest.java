/*
 * Robolectric tests of the anti-theft screens against the local backend: identity verification,
 * arming a parked car and getting its dynamic code, and adding a disarm time, both online and
 * offline. Started screens are read from the application's started-activity queue and opened by
 * open, which builds whatever class StartApp.activityClass gives for the intent. Offline is
 * produced by setting ConnectivityManager's active network to null and restoring the saved value
 * afterwards.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.sys.AntiTheft_MainActivity;
import com.wellevex.bokexia.ui.activity.sys.AntiTheft_SettingActivity;
import com.wellevex.bokexia.view.BaseHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftTest {

    @Test
    public void aVerifiedDriverArmsTheParkedCarAndSetsADisarmTime() {
        Backend.loggedIn("13960000002");
        Application app = RuntimeEnvironment.getApplication();
        // The car is registered through the app's api before the home screen opens, so the records
        // list has it to show.
        Backend.registerCar("浙AE3960"); // in a park (seed)

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More opens a popup window, not an activity; the anti-theft entry is clicked inside the
        // popup's content view.
        home.findViewById(R.id.more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.antiTheftLt).performClick();
        // The first screen reached is identity verification, which asks for a driver's licence
        // number and a real name.
        Activity identity = open(shadowOf(app).getNextStartedActivity());
        ((EditText) identity.findViewById(R.id.edvdriverNo)).setText("33010219900101123X");
        ((EditText) identity.findViewById(R.id.edvRealName)).setText("张三");
        identity.findViewById(R.id.btnOk).performClick();
        Backend.await(identity::isFinishing);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

        // After verification the app starts the anti-theft records screen.
        Activity records = open(shadowOf(app).getNextStartedActivity());
        ListView list = records.findViewById(R.id.listview);
        // Waits for at least three list rows; the registered car is expected at position 1.
        Backend.await(() -> list.getChildCount() > 2);
        assertEquals("浙AE3960", ((TextView) list.getChildAt(1).findViewById(R.id.carNoTv)).getText().toString());
        // Arming sends a request. The wait ends when the row shows a six-digit dynamic code, and
        // the button then offers disarming.
        list.getChildAt(1).findViewById(R.id.defenseBtn).performClick(); // 布防
        TextView code = list.getChildAt(1).findViewById(R.id.dynamicCodeTv);
        Backend.await(() -> code.getText().toString().matches("\\d{6}"));
        assertEquals("撤防", ((TextView) list.getChildAt(1).findViewById(R.id.defenseBtn)).getText().toString());

        BaseHeader header = records.findViewById(R.id.headerContainer);
        // The header's right button opens the disarm-time settings; its intent is kept so the
        // screen can be opened a second time.
        header.findViewWithTag(header.rightBtnId).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        Activity times = open(settings);
        addTime(times);
        Backend.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh screen from the same intent loads the times from the server. It should show
        // exactly one, 7:05, with no leading zero on the hour.
        Activity reopened = open(settings);
        LinearLayout kept = reopened.findViewById(R.id.timeContainer);
        Backend.await(() -> kept.getChildCount() == 1);
        assertEquals("7:05", ((TextView) kept.findViewById(R.id.tvwtime)).getText().toString());
    }

    /** Offline, the records stop loading, and a disarm time that could not be saved can be added once online. */
    @Test
    public void offlineTheRecordsStopLoadingAndAnUnsavedTimeIsAddedAgain() {
        Backend.loggedIn("13960000023");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be put back later in the test.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // The records screen is built with no network, and its loading dialog must not be left
        // showing.
        Robolectric.buildActivity(AntiTheft_MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 加载中…
        Activity times = Robolectric.buildActivity(AntiTheft_SettingActivity.class).setup().get();
        // Offline, this add fails; idling the looper lets the app's offline message run before the
        // network returns.
        addTime(times);
        shadowOf(Looper.getMainLooper()).idle(); // 请检查网络连接是否正常！
        shadowOf(net).setActiveNetworkInfo(online);
        // The same time is added again once the network is back, and this time it saves.
        addTime(times);
        Backend.await(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks 7:05 on the settings' time picker. */
    private static void addTime(Activity times) {
        // The add button shows a time picker dialog, which is taken as the latest dialog.
        times.findViewById(R.id.addTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        // The positive button hands the picked time to the app's listener, whose save is confirmed
        // by the success toast the callers wait for.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds the screen class that StartApp.activityClass gives for the intent, passes it that
     * intent, and runs the full setup lifecycle.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(StartApp.activityClass(intent), intent).setup().get();
    }
}
