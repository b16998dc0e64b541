package com.wellevex.bokexia;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.wellevex.bokexia.ui.activity.Account_ChargeMoneyActivity;
import com.wellevex.bokexia.ui.activity.pay.Pay_PayWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void aRechargeThatUnionPayLeavesUnpaidIsCancelled() {
        Backend.loggedIn("13912340004");
        Activity charge = Robolectric.buildActivity(Account_ChargeMoneyActivity.class).setup().get();
        charge.findViewById(R.id.btnOk).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Pay_PayWayActivity payWay = Robolectric.buildActivity(Pay_PayWayActivity.class, next).setup().get();

        payWay.findViewById(R.id.btnOk).performClick();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alertdialog_btn_pos) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alertdialog_btn_pos).performClick();

        Backend.await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
