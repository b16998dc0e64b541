/*
 * Follows the monthly-pass flows: choosing a city and a period offer, being asked to bind a car,
 * and buying for two ticked cars through a UnionPay payment. UPPayAssistEx is told the payment's
 * answer in advance, and both resulting passes must then be listed. Later tests cover renewal and
 * the car picker across screen recreation, and the reminder setting after NA_SetSwitchInfoApi sets
 * the switch. next() hands each next screen the intent the previous one started, and row() finds
 * list rows by their text.
 */
package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.wellevex.bokexia.api.NA_SetSwitchInfoApi;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_MainActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_RenewActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_SettingActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.dialog.Monthly_TimeSelectCarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonthlyTest {

    @Test
    public void aPeriodMonthlyBoughtForTwoTickedCarsShowsWithItsPeriodForBoth() {
        Backend.loggedIn("13940000002");
        Activity offers = Robolectric.buildActivity(MonthlyTime_MainActivity.class).setup().get();
        ListView list = offers.findViewById(R.id.listView);
        TextView city = offers.findViewById(R.id.tv_city);
        Backend.await(() -> "杭州市".equals(city.getText().toString())); // the nearest offer's city
        city.performClick();
        // The city list lives in a popup window, so it is reached through the latest popup's
        // content view, not through the activity.
        ListView cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        Backend.await(() -> row(cities, R.id.tv_item, "宁波市") != null);
        row(cities, R.id.tv_item, "宁波市").performClick();
        // Offers for the chosen city arrive later; the row is looked up again after the wait
        // because getView builds a fresh view on each call.
        Backend.await(() -> row(list, R.id.tvRentTime, "工作日 08:00-18:00") != null);
        row(list, R.id.tvRentTime, "工作日 08:00-18:00").performClick();
        // The offer's intent is built twice below: once before the cars are registered and once
        // after.
        Intent buying = next();

        Robolectric.buildActivity(MonthlyTime_BuyActivity.class, buying).setup(); // a user with no car yet
        Backend.await(() -> {
            // The dialog may not exist yet, and its message view is read only once it does.
            TextView msg = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_msg);
            return msg != null && "你还未绑定车牌，请先绑定车牌".equals(msg.getText().toString());
        });
        ShadowDialog.getLatestDialog().dismiss();
        // Two plates are bound so the picker has two rows to tick.
        Backend.registerCar("浙C94002");
        Backend.registerCar("浙C94003");

        Activity buy = Robolectric.buildActivity(MonthlyTime_BuyActivity.class, buying).setup().get();
        TextView till = buy.findViewById(R.id.tvEndTime);
        Backend.await(() -> till.length() > 0);
        // The user's plates come after the offer; until they have, a tap on the car asks to bind one first.
        Backend.await(() -> {
            // Each round either finds the picker or dismisses whichever dialog is showing and taps
            // the car field again.
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.findViewById(R.id.list_car) != null) return true;
            if (shown != null) shown.dismiss();
            buy.findViewById(R.id.tvCar).performClick();
            return false;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView cars = picker.findViewById(R.id.list_car);
        // Ticks both cars in list order, waiting after each tick until the picker's progress view
        // is gone.
        for (int i = 0; i < 2; i++) {
            cars.getAdapter().getView(i, null, cars).performClick();
            Backend.await(() -> picker.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        }
        picker.findViewById(R.id.btn_pos).performClick();
        // The plates are joined with a comma, in the order they were registered and ticked.
        assertEquals("浙C94002,浙C94003", ((TextView) buy.findViewById(R.id.tvCar)).getText().toString());
        assertEquals("¥200", ((TextView) buy.findViewById(R.id.tvMoney)).getText().toString()); // one month

        buy.findViewById(R.id.btnPay).performClick();
        // Paying shows a notice dialog; idling the looper lets it appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.cbxRead)).setChecked(true);
        notice.findViewById(R.id.btnAgree).performClick();

        // The payment answers success here; the finally block sets cancel back, so later tests see
        // cancel again.
        UPPayAssistEx.setAnswer("success");
        try {
            Activity pay = Robolectric.buildActivity(Pay_PayWayActivity.class, next()).setup().get();
            pay.findViewById(R.id.layout_expansion).performClick();
            // The tag 0 is boxed to an Integer and matched by equals against the buttons' tags.
            pay.findViewById(R.id.radioGroup_paytype).findViewWithTag(0).performClick(); // UnionPay
            pay.findViewById(R.id.btnOk).performClick();
            // The confirm dialog appears after the payment reply; its positive button completes
            // the flow.
            Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos).performClick();
            Backend.await(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UPPayAssistEx.setAnswer("cancel");
        }

        Activity mine = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
        ListView monthlies = mine.findViewById(R.id.listView);
        // There is one pass per ticked car, so both rows must show the same park, type, period and
        // the end date the buy screen showed.
        Backend.await(() -> monthlies.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            View car = monthlies.getAdapter().getView(i, null, monthlies);
            assertEquals("天一广场停车场", ((TextView) car.findViewById(R.id.tvParkName)).getText().toString());
            assertEquals("(时段月租)", ((TextView) car.findViewById(R.id.tvMonthType)).getText().toString());
            assertEquals("免费时段：工作日 08:00-18:00", ((TextView) car.findViewById(R.id.tvVehicleNo)).getText().toString());
            assertEquals("到期日期：" + till.getText(), ((TextView) car.findViewById(R.id.tvEndTime)).getText().toString());
        }

        // Renewing: the screen turned before the detail's reply keeps one form, which fills in; the old form's reply is dropped.
        monthlies.getAdapter().getView(0, null, monthlies).findViewById(R.id.btnPay).performClick();
        // The screen is only created and started, not resumed, so the detail reply is still
        // pending when it is recreated.
        ActivityController<Monthly_RenewActivity> renew = Robolectric.buildActivity(Monthly_RenewActivity.class, next()).create().start();
        renew.recreate();
        ViewGroup forms = renew.get().findViewById(R.id.fl_container);
        assertEquals(1, forms.getChildCount());
        // The single remaining form must still fill in with the park name from the reply.
        Backend.await(() -> "天一广场停车场".equals(((TextView) forms.findViewById(R.id.tvParkName)).getText().toString()));
    }

    @Test
    public void theCarPickerComesBackWithItsCarsWhenTheScreenTurns() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The dialog gets its plates through newInstance; after recreation the restored dialog
        // must still list both.
        Monthly_TimeSelectCarDialog.newInstance(Arrays.asList("浙C94005", "浙C94006"), "S2001", "")
                .show(host.get().getSupportFragmentManager(), "car");
        // Idling commits the fragment transaction, so the dialog is shown before the host is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        ListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.list_car);
        assertEquals(2, cars.getAdapter().getCount());
    }

    @Test
    public void anExpiryReminderSwitchedOnWithoutItsDaysShowsTheSettings() {
        Backend.loggedIn("13940000003");
        boolean[] on = new boolean[1];
        // The assignment also serves as handleMessage's return value; on[0] becomes true only for
        // a message whose what is 2.
        new NA_SetSwitchInfoApi(new Handler(Looper.getMainLooper(), msg -> on[0] = msg.what == 2), RuntimeEnvironment.getApplication())
                .update("MonthlyFeeNotify", 0, 2);
        Backend.await(() -> on[0]);
        Activity settings = Robolectric.buildActivity(Monthly_SettingActivity.class).setup().get();
        Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the settings' reply
        // With the switch set but no days given, the notify field must read 关闭.
        assertEquals("关闭", ((TextView) settings.findViewById(R.id.tvNotify)).getText().toString());
    }

    /** The list's row whose text view shows the text, or null. */
    private static View row(ListView list, int textId, String text) {
        // Scans rows in order and returns the first whose view with that id shows exactly the
        // text. Rows lacking that view are skipped, and an empty list or no match gives null. Each
        // row is a fresh view from getView, so clicks go to that fresh view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView shown = row.findViewById(textId);
            if (shown != null && text.equals(shown.getText().toString())) return row;
        }
        return null;
    }

    /**
     * Pops the next intent started anywhere in the application, or null when none is left; each
     * call consumes one, so calls must follow the order in which screens started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
