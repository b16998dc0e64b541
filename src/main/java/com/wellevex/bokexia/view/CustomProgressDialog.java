/*
 * Shows a Dialog with a progress layout and one line of text, which setText can change while it is
 * visible. The cancelable flag decides only whether the back-key listener is attached; the
 * constructor does not call setCancelable.
 */
package com.wellevex.bokexia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.wellevex.bokexia.R;

/**
 * 加载中提示框：转圈加一行文字。
 * With cancelable (the default) the back key still closes it after setCancelable(false), which
 * otherwise keeps both the back key and outside touches from closing it.
 */
public class CustomProgressDialog extends Dialog {

    private TextView tvMessage;

    /**
     * Dismisses only on the back key's down event, so one press dismisses once rather than on both
     * down and up.
     */
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismiss();
            }
            // Returning false also passes the key to the dialog's normal handling.
            return false;
        }
    };

    public CustomProgressDialog(Context context, String strMessage) {
        // The two-argument form attaches the back-key listener.
        this(context, strMessage, true);
    }

    public CustomProgressDialog(Context context, String strMessage, boolean cancelable) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_custom_progress);
        tvMessage = (TextView) findViewById(R.id.custom_progress_message);
        tvMessage.setText(strMessage);
        if (cancelable) {
            setOnKeyListener(onKeyListener);
        }
    }

    /**
     * 更新提示文字
     */
    public void setText(String strMessage) {
        tvMessage.setText(strMessage);
    }
}
