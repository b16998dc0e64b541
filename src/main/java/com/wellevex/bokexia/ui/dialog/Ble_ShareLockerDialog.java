/*
 * Shows a dialog with a title, a phone-number field and two buttons, and opens the soft keyboard
 * shortly after the dialog starts. newInstance stores the title, hint and right-button label in
 * fields that onCreateView applies to the views. Cancel dismisses the dialog. The right button
 * checks the entered number and, when it passes, hands it to the hosting LockerMainActivity's
 * shareLock and closes.
 */
package com.wellevex.bokexia.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.ble.LockerMainActivity;
import com.wellevex.bokexia.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Ble_ShareLockerDialog extends DialogFragment implements View.OnClickListener{

    private Button cancleBtn;
    private Button shareBtn;
    private EditText phoneNumEt;
    private TextView titleTv;

    private String rightBtnLabel;
    private String titleStr;
    private String hintStr;
    private Timer timer;

    public static Ble_ShareLockerDialog newInstance(String title,String hintText,String rightBtnLabel) {
        Ble_ShareLockerDialog ble_shareLockerDialog = new Ble_ShareLockerDialog();
        ble_shareLockerDialog.titleStr = title;
        ble_shareLockerDialog.hintStr = hintText;
        ble_shareLockerDialog.rightBtnLabel = rightBtnLabel;
        return ble_shareLockerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_ble_share, null);
        // A transparent window background lets the inflated layout's own background define how the
        // dialog looks.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        cancleBtn = (Button) contentView.findViewById(R.id.cancleBtn);
        shareBtn = (Button) contentView.findViewById(R.id.shareBtn);
        phoneNumEt = (EditText) contentView.findViewById(R.id.phoneNum);
        titleTv = (TextView) contentView.findViewById(R.id.titleTv);

        shareBtn.setText(rightBtnLabel);
        titleTv.setText(titleStr);
        phoneNumEt.setHint(hintStr);

        // Both buttons route to onClick, which tells them apart by view id.
        cancleBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        showSoftWare();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard task is dropped with the dialog; onStart schedules it again.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancleBtn:
                dismiss();
                break;
            case R.id.shareBtn:
                share();
                break;
        }
    }

    /***
     * 调用分享接口
     */
    private void share() {
        // Spaces around the number are trimmed before the check. matches requires the whole string
        // to fit: 11 digits, a leading 1, then a digit from 1 to 9, then nine more digits.
        // "13812345678" passes, while "1381234567" (ten digits) and "10812345678" fail.
        String tel = phoneNumEt.getText().toString().trim();
        if (!tel.matches("1[1-9]{1}[0-9]{9}")) {
            // On a bad number a short toast is shown and the dialog stays open for another try.
            ToastUtils.showWithShortTime("请收入有效的手机号码！", getActivity());
        } else {
            ((LockerMainActivity) getActivity()).shareLock(tel);
            dismiss();
        }
    }

    /**
     * Opens the keyboard after a 300 ms delay, once the dialog window is up; the task runs on the
     * timer thread, which onStop cancels.
     */
    private void showSoftWare() {
        // A new Timer is created on each onStart, replacing the one that onStop cancelled.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard, showing it if hidden and hiding it if shown.
                // HIDE_NOT_ALWAYS only governs the hiding case.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }
}
