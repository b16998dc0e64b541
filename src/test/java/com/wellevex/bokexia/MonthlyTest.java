package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.wellevex.bokexia.api.NA_RegeditCarApi;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.bokexia.ui.activity.monthly.MonthlyTime_MainActivity;
import com.wellevex.bokexia.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MonthlyTest {

    @Test
    public void anOffPeakMonthlyBoughtForTheUsersCarShowsAmongTheirMonthlyCars() {
        Backend.loggedIn("13940000002");
        registerCar("浙C94002");
        Activity offers = Robolectric.buildActivity(MonthlyTime_MainActivity.class).setup().get();
        ListView list = offers.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View offer = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("夜间 19:00-08:00", ((TextView) offer.findViewById(R.id.tvRentTime)).getText().toString());
        offer.performClick();

        Activity buy = Robolectric.buildActivity(MonthlyTime_BuyActivity.class, next()).setup().get();
        TextView till = buy.findViewById(R.id.tvEndTime);
        Backend.await(() -> till.length() > 0);
        // The user's plates come after the offer; until they have, a tap on the car asks to bind one first.
        Backend.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.findViewById(R.id.list_car) != null) return true;
            if (shown != null) shown.dismiss();
            buy.findViewById(R.id.tvCar).performClick();
            return false;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView cars = picker.findViewById(R.id.list_car);
        cars.getAdapter().getView(0, null, cars).performClick();
        Backend.await(() -> picker.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        picker.findViewById(R.id.btn_pos).performClick();
        assertEquals("浙C94002", ((TextView) buy.findViewById(R.id.tvCar)).getText().toString());

        buy.findViewById(R.id.btnPay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        ((CheckBox) notice.findViewById(R.id.cbxRead)).setChecked(true);
        notice.findViewById(R.id.btnAgree).performClick();

        UPPayAssistEx.setAnswer("success");
        try {
            Activity pay = Robolectric.buildActivity(Pay_PayWayActivity.class, next()).setup().get();
            pay.findViewById(R.id.layout_expansion).performClick();
            pay.findViewById(R.id.radioGroup_paytype).findViewWithTag(0).performClick(); // UnionPay
            pay.findViewById(R.id.btnOk).performClick();
            Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos).performClick();
            Backend.await(() -> "支付成功！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            UPPayAssistEx.setAnswer("cancel");
        }

        Activity mine = Robolectric.buildActivity(Monthly_MainActivity.class).setup().get();
        ListView monthlies = mine.findViewById(R.id.listView);
        Backend.await(() -> monthlies.getAdapter().getCount() > 0);
        View car = monthlies.getAdapter().getView(0, null, monthlies);
        assertEquals("武林广场地下停车场", ((TextView) car.findViewById(R.id.tvParkName)).getText().toString());
        assertEquals("(闲时月租)", ((TextView) car.findViewById(R.id.tvMonthType)).getText().toString());
        assertEquals("到期日期：" + till.getText(), ((TextView) car.findViewById(R.id.tvEndTime)).getText().toString());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Registers a plate for the logged-in user through the app's own api. */
    private static void registerCar(String carno) {
        boolean[] done = new boolean[1];
        new NA_RegeditCarApi(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = true;
            }
        }, RuntimeEnvironment.getApplication()).regeditCar(carno, "大众", "白色", "朗逸");
        Backend.await(() -> done[0]);
    }
}
