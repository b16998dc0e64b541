package com.wellevex.bokexia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.ui.activity.Account_ChargeMoneyActivity;
import com.wellevex.bokexia.ui.activity.Account_MainActivity;
import com.wellevex.bokexia.ui.activity.MainActivity;
import com.wellevex.bokexia.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_ParkingActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.bokexia.ui.activity.sys.Login_AddVehicleActivity;
import com.wellevex.bokexia.ui.activity.user.User_CouponActivity;
import com.wellevex.bokexia.ui.activity.user.User_MyBalanceActivity;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.unionpay.UPPayAssistEx;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;

/** Paying a parking fee, the wallet and the coupons (jobs 5, 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Two cars share one parking stay setup, but only the first car gets a deduction. Switching to
     * the second car must show its full fee and keep the balance pay-way.
     */
    @Test
    public void aParkingFeePaidFromTheBalanceIsTakenFromTheWalletForTheCarChosen() throws Exception {
        String mobile = "13930000001";
        Backend.loggedIn(mobile);
        for (String carno : new String[] {"浙J93000", "浙J93001"}) {
            Backend.registerCar(carno);
            Backend.SERVER.enter(carno, "3302001", 130); // first hour 5 yuan, two more at 3: 11 yuan
        }
        // Registers a 5 yuan deduction for the first car by requesting the coupon page with its
        // parameters. Only the request matters, so the stream is closed unread.
        new URL(Constants.CouponURL + "?pc=3302001&id=88&nu=5&ut=0&carno=" + URLEncoder.encode("浙J93000", "UTF-8")).openStream().close();
        Backend.SERVER.balance(mobile, 50);

        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainPay).performClick();
        // The click on mainPay only queues an intent, and the parking screen is built from it.
        Activity pay = Robolectric.buildActivity(Pay_ParkingActivity.class, started(Pay_ParkingActivity.class)).setup().get();
        CompoundButton balance = pay.findViewById(3); // the pay-way radios take their type as id: 3 is the balance
        Backend.await(() -> balance.getText().toString().equals("余额支付（余额:50.0元）"));
        assertEquals("抵扣券", ((TextView) pay.findViewById(R.id.tvDeduction)).getText().toString()); // the first car's, chosen
        // btnChange opens a dialog of the user's cars. The second plate is found by its text in
        // the dialog's views and clicked.
        pay.findViewById(R.id.btnChange).performClick();
        ArrayList<View> second = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(second, "浙J93001", View.FIND_VIEWS_WITH_TEXT);
        second.get(0).performClick();
        // The second car has no deduction, so its fee stays at the full 11 yuan.
        Backend.await(() -> ((TextView) pay.findViewById(R.id.tvAllMoney)).getText().toString().equals("11"));
        // Changing the car must not drop the pay-way that the balance selected.
        assertTrue(balance.isChecked());

        pay.findViewById(R.id.btnPay).performClick();
        confirm();
        Intent success = awaitStarted(Pay_SuccessActivity.class);
        // The wallet started at 50 yuan and the second car's 11 yuan fee was taken with no
        // deduction, so 50 - 11 leaves 39.
        assertEquals(39, Backend.SERVER.balance(mobile, 0), 0.001);
        Activity done = Robolectric.buildActivity(Pay_SuccessActivity.class, success).setup().get();
        assertEquals("缴费成功", ((TextView) done.findViewById(R.id.tvPayName)).getText().toString());
    }

    /**
     * A deduction of the whole fee leaves nothing for a coupon to take off, so the coupon choice
     * is withdrawn until that deduction is dropped again.
     */
    @Test
    public void droppingADeductionOfTheWholeFeeOffersTheCouponsAgain() throws Exception {
        Backend.loggedIn("13930000005");
        Backend.registerCar("浙J93005");
        Backend.SERVER.enter("浙J93005", "3302001", 130);
        // The ut=1 entry is the whole-fee deduction. It is registered second, so it sits at index
        // 1 of the deduction list below.
        for (String deduction : new String[] {"id=88&nu=2&ut=0", "id=89&nu=0&ut=1"}) { // 2 yuan off, then the whole fee
            new URL(Constants.CouponURL + "?pc=3302001&" + deduction + "&carno=" + URLEncoder.encode("浙J93005", "UTF-8")).openStream().close();
        }
        boolean[] gift = new boolean[1];
        // The handler sets the flag on any message it receives, so the test only learns that the
        // gift request answered, not how.
        new NA_GetGiftInfoApi(new Handler(Looper.getMainLooper(), msg -> gift[0] = true), RuntimeEnvironment.getApplication()).get(1, 1);
        Backend.await(() -> gift[0]); // the new user's coupon

        Activity pay = Robolectric.buildActivity(Pay_ParkingActivity.class).setup().get();
        TextView coupon = pay.findViewById(R.id.tvCoupon);
        // The coupon label asks for a choice only once the gift coupon is available.
        Backend.await(() -> coupon.getText().toString().equals("请选择优惠券"));
        pay.findViewById(R.id.tvDeduction).performClick();
        // Tapping the deduction starts a chooser for a result. Its deductionList extra carries the
        // deductions as a JSON array.
        Intent list = shadowOf(pay).getNextStartedActivityForResult().intent;
        // Answers the chooser with element 1, the whole-fee deduction, as if the user had picked
        // it.
        shadowOf(pay).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra("deduction", new JSONArray(list.getStringExtra("deductionList")).getString(1)));
        assertEquals("暂无可用优惠券", coupon.getText().toString());
        pay.findViewById(R.id.tvDeduction).performClick();
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()); // none
        assertEquals("请选择优惠券", coupon.getText().toString());
    }

    @Test
    public void aRechargeThatUnionPayPaysShowsInTheRecordsAndTheBalance() {
        Backend.loggedIn("13930000002");
        Activity wallet = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
        wallet.findViewById(R.id.charge).performClick();
        Activity charge = Robolectric.buildActivity(Account_ChargeMoneyActivity.class, started(Account_ChargeMoneyActivity.class))
                .setup().get();
        charge.findViewById(R.id.btnOk).performClick(); // the preselected 50 yuan
        Activity payWay = Robolectric.buildActivity(Pay_PayWayActivity.class, started(Pay_PayWayActivity.class)).setup().get();
        // The UnionPay answer is set through a static call. The finally below puts it back to
        // cancel even when an assertion fails, so it cannot carry over into other tests.
        UPPayAssistEx.setAnswer("success");
        try {
            payWay.findViewById(R.id.btnOk).performClick();
            confirm();
            Activity success = Robolectric.buildActivity(Pay_SuccessActivity.class, awaitStarted(Pay_SuccessActivity.class)).setup().get();
            assertEquals("充值成功", ((TextView) success.findViewById(R.id.tvPayName)).getText().toString());
            TextView autoPay = success.findViewById(R.id.tvAutoPayLabel);
            Backend.await(() -> autoPay.getText().toString().startsWith("已为你开启余额支付"));
            success.findViewById(R.id.btnConfirm).performClick();
        } finally {
            UPPayAssistEx.setAnswer("cancel");
        }

        ActivityController<Account_MainActivity> records = Robolectric.buildActivity(Account_MainActivity.class, awaitStarted(Account_MainActivity.class)).setup();
        ListView list = records.get().findViewById(R.id.listview);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, the record, footer
        // Position 1 is the recharge row, between the header at 0 and the footer at 2.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("(账户充值)", ((TextView) row.findViewById(R.id.list_item_type)).getText().toString());
        assertEquals("50.0", ((TextView) row.findViewById(R.id.list_item_money)).getText().toString());
        records.recreate(); // turned: the refunds page still lists refunds, of which there are none
        ViewPager pages = records.get().findViewById(R.id.viewpager);
        // Page index 1 of the pager is the refunds page. instantiateItem returns its fragment,
        // whose view holds the empty-list message.
        View refunds = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
        Backend.await(() -> ((TextView) refunds.findViewById(R.id.tvwmsg)).getText().toString().equals("暂无数据，点击刷新"));

        // Back on the wallet: the new balance, and auto-pay that the recharge's success switched on.
        Activity again = Robolectric.buildActivity(User_MyBalanceActivity.class).setup().get();
        TextView shown = again.findViewById(R.id.balanceTV);
        CompoundButton autoPay = again.findViewById(R.id.attentionSwitch);
        // Both the balance and the auto-pay switch are checked in one condition because the fresh
        // wallet screen loads them.
        Backend.await(() -> shown.getText().toString().equals("¥50.0") && autoPay.isChecked());
    }

    /**
     * The UnionPay answer is left at cancel here, so the payment must end with a cancel toast. No
     * next screen may start and no progress dialog may stay showing.
     */
    @Test
    public void aRechargeThatUnionPayLeavesUnpaidIsCancelled() {
        Backend.loggedIn("13912340004");
        Activity charge = Robolectric.buildActivity(Account_ChargeMoneyActivity.class).setup().get();
        charge.findViewById(R.id.btnOk).performClick();
        Activity payWay = Robolectric.buildActivity(Pay_PayWayActivity.class, started(Pay_PayWayActivity.class)).setup().get();
        payWay.findViewById(R.id.btnOk).performClick();
        confirm();
        Backend.await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        // A null here means the cancelled payment started no screen at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    /**
     * Cell 5 of the amount grid is the custom-amount field.
     */
    @Test
    public void aCustomAmountIsWatchedOnceAndOneTooLargeIsNotKept() {
        Backend.loggedIn("13930000004");
        Activity charge = Robolectric.buildActivity(Account_ChargeMoneyActivity.class).setup().get();
        GridView grid = charge.findViewById(R.id.gridView);
        Adapter amounts = grid.getAdapter();
        View custom = amounts.getView(5, null, grid);
        custom.performClick();
        int[] refreshes = new int[1];
        amounts.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        amounts.getView(5, custom, grid); // a rebind, as the grid does after each keystroke
        EditText field = custom.findViewById(R.id.customAmountEt);
        // Rebinding the same cell must not add a second text watcher to the field.
        assertEquals(1, shadowOf(field).getWatchers().size());
        // The rebind must also not notify a data-set change, which would rebind the grid again.
        assertEquals(0, refreshes[0]);

        // An eleven-digit amount is not kept. Pressing OK then behaves as if no amount was
        // entered.
        field.setText("99999999999");
        charge.findViewById(R.id.btnOk).performClick();
        assertEquals("请填入充值金额", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adding a first car leads to the new user's gift screen. Its detail link opens My coupons,
     * where the same 10 yuan coupon is listed as valid anywhere for 30 days from today.
     */
    @Test
    public void theNewUsersGiftCouponIsListedInMyCoupons() {
        Backend.loggedIn("13930000003");
        Activity addCar = Robolectric.buildActivity(Login_AddVehicleActivity.class).setup().get();
        ((TextView) addCar.findViewById(R.id.tvProvince)).setText("浙J");
        ((EditText) addCar.findViewById(R.id.edtvechicleno)).setText("93003");
        addCar.findViewById(R.id.btnnext).performClick();
        Activity gift = Robolectric.buildActivity(Coupon_GiftActivity.class, awaitStarted(Coupon_GiftActivity.class)).setup().get();
        assertEquals("10", ((TextView) gift.findViewById(R.id.coupon_new_tvAmount)).getText().toString());

        gift.findViewById(R.id.coupon_new_tvDetail).performClick();
        Activity mine = Robolectric.buildActivity(User_CouponActivity.class, started(User_CouponActivity.class)).setup().get();
        ListView list = mine.findViewById(R.id.listView);
        Backend.await(() -> list.getAdapter().getCount() == 3); // header, the coupon, footer
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("10", ((TextView) card.findViewById(R.id.coupon_tvValue)).getText().toString());
        assertEquals("通用", ((TextView) card.findViewById(R.id.coupon_tvParkName)).getText().toString());
        // The expected date is computed from today, so the test does not depend on when it runs.
        assertEquals("有效期至：" + LocalDate.now().plusDays(30),
                ((TextView) card.findViewById(R.id.coupon_tvValidDate)).getText().toString());
    }

    /** Presses the pay button of the "确认支付？" dialog once it shows. */
    private static void confirm() {
        // The latest dialog may not be the confirmation yet, for example a progress dialog. So the
        // condition also requires the positive button to be present.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alertdialog_btn_pos).performClick();
    }

    /** The intent of the last started screen of that class among those started since the last look, or null. */
    private static Intent started(Class<? extends Activity> screen) {
        // The loop empties the whole queue. Non-matching intents are dropped, and when several
        // match, the last one wins.
        Intent next, found = null;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    /**
     * Calls started until an intent of that class turns up. Each unsuccessful try still drains,
     * and loses, the other intents queued so far. The array lets the lambda hand the result out.
     */
    private static Intent awaitStarted(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        Backend.await(() -> (found[0] = started(screen)) != null);
        return found[0];
    }
}
