// Stand-in for the Alipay SDK's PayTask: no payment is made. pay() answers at once as if the user had
// left the payment (resultStatus 6001) unless a test has set another answer with setAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * One Alipay payment started from an activity.
 */
public class PayTask {
    /** Status and memo of the answer: the user cancelled. */
    private static String answerStatus = "6001";
    private static String answerMemo = "用户取消";

    public PayTask(Activity activity) {
    }

    /**
     * For tests: sets the status and memo that later payments answer with, e.g. "9000" and "" for paid.
     */
    public static void setAnswer(String resultStatus, String memo) {
        answerStatus = resultStatus;
        answerMemo = memo;
    }

    /**
     * Pays the order in payInfo and returns the outcome as
     * resultStatus={...};memo={...};result={...}; result echoes the order with success="true" when paid.
     */
    public String pay(String payInfo) {
        // Answers at once; Alipay's pay blocks until the user finishes paying.
        String result = "9000".equals(answerStatus) ? payInfo + "&success=\"true\"" : "";
        return "resultStatus={" + answerStatus + "};memo={" + answerMemo + "};result={" + result + "}";
    }
}
