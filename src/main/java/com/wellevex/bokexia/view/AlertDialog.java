/*
 * Wraps a Dialog that has a title, a message and up to two buttons, configured by chained setters.
 * builder() inflates the layout, keeps references to its views and creates the Dialog, so it must
 * run before any setter. The setters fill the views and record which buttons were set. show() then
 * sets the visibility of both buttons and their divider before showing. Both buttons share one
 * click wrapper that runs the caller's listener and then dismisses the dialog.
 */
package com.wellevex.bokexia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;

/**
 * 应用自己的提示对话框。
 * Built as new AlertDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..)
 * .setNegativeButton(..).show(); only the parts that were set are shown. The positive button sits
 * left of the negative one; either button runs its listener (if any) and closes the dialog.
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;
    private View btnLine;
    /**
     * Set by the button setters and read only in show(), so a button's visibility is decided at
     * show time.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = View.inflate(context, R.layout.view_alertdialog, null);
        // Its width is set below from the screen: on a 1080-pixel-wide screen it becomes
        // (int)(1080 * 0.85) = 918 px.
        LinearLayout layoutBg = (LinearLayout) view.findViewById(R.id.alertdialog_bg);
        txtTitle = (TextView) view.findViewById(R.id.alertdialog_title);
        txtMsg = (TextView) view.findViewById(R.id.alertdialog_msg);
        btnPos = (Button) view.findViewById(R.id.alertdialog_btn_pos);
        btnNeg = (Button) view.findViewById(R.id.alertdialog_btn_neg);
        // The divider between the two buttons; only show() changes its visibility.
        btnLine = view.findViewById(R.id.alertdialog_btn_line);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 宽度为屏幕的85%
        layoutBg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        // Visibility is switched on here, so the title appears once setTitle has been called.
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        // A message set without a gravity is centred.
        return setMsg(msg, Gravity.CENTER);
    }

    public AlertDialog setMsg(String msg, int gravity) {
        txtMsg.setText(msg);
        txtMsg.setGravity(gravity);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text) {
        // No listener means the button only closes the dialog.
        return setPositiveButton(text, null);
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        // Calling a button setter again relabels the button and replaces its listener, since
        // setOnClickListener keeps only the latest one.
        bindButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        bindButton(btnNeg, text, listener);
        return this;
    }

    /** Labels the button; a click runs the listener, if any, then closes the dialog. */
    private void bindButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the button view that was clicked.
                    listener.onClick(v);
                }
                // Because the dismiss follows the listener, the listener cannot keep the dialog
                // open.
                dialog.dismiss();
            }
        });
    }

    public void show() {
        btnPos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
        btnNeg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
        // The divider appears only when both buttons do.
        btnLine.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
        dialog.show();
    }
}
