/*
 * Shows a centered loading dialog whose ProgressWheel carries a message; callers may later push
 * progress through setProgress, which turns a count into wheel degrees and a percent label. The
 * dialog closes itself when its window loses focus, and when cancelable it also closes on the back
 * key.
 */
package com.wellevex.bokexia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;

import com.wellevex.bokexia.R;

/**
 * 网络加载提示框
 */
public class ProgressWheelDialog extends Dialog {

    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Acting on ACTION_DOWN only keeps the up event of the same press from calling dismiss
            // again; returning false still lets the default back handling run.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                dismiss();
            }
            return false;
        }
    };
    ProgressWheel progressWheel;

    public ProgressWheelDialog(Context context, String strMessage) {
        this(context, R.style.ProgressWheelDialog, strMessage, true);
    }

    public ProgressWheelDialog(Context context, String strMessage, boolean cancelable) {
        this(context, R.style.ProgressWheelDialog, strMessage, cancelable);
    }

    public ProgressWheelDialog(Context context, int theme, String strMessage,
                               boolean cancelable) {
        super(context, theme);
        this.setContentView(R.layout.dialog_progress_wheel);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        progressWheel = (ProgressWheel) this.findViewById(R.id.progress_bar);
        progressWheel.setText(strMessage);
        setCancelable(cancelable);
        if (cancelable) {
            setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (!hasFocus) {
            dismiss();
        }
    }

    /**
     * total must be nonzero, else the integer division throws; e.g. offset 50 of total 200 sets 90
     * degrees and the text "25%".
     */
    public void setProgress(int offset, int total) {
        progressWheel.setProgress(offset * 360 / total);
        progressWheel.setText(offset * 100 / total + "%");
    }
}
