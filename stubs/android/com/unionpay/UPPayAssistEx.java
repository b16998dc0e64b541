// Stand-in for the UnionPay payment plugin's UPPayAssistEx: no payment is made. startPay answers the
// calling activity the way the plugin's own screen does on closing, through its onActivityResult with
// request code 10, RESULT_OK and the extra "pay_result"; the answer is "cancel" unless a test has set
// another one with setAnswer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * Starts a UnionPay payment for a transaction number (tn).
 */
public class UPPayAssistEx {
    /** Request code under which the payment's result reaches the activity. */
    private static final int REQUEST_CODE_PAY = 10;
    /** "success", "fail" or "cancel". */
    private static String answer = "cancel";

    /**
     * For tests: sets the pay_result that later payments answer with.
     */
    public static void setAnswer(String payResult) {
        answer = payResult;
    }

    /**
     * spId, sysProvider, tn and mode are ignored here, while the UnionPay plugin itself opens its
     * payment screen for the tn.
     */
    public static void startPay(final Activity activity, String spId, String sysProvider, String tn,
            String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE_PAY, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
