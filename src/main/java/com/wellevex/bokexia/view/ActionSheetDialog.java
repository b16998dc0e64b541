/*
 * Shows a bottom-anchored option menu whose rows are built from a list of labels. builder()
 * inflates the layout and creates the Dialog, so it must run before setCanceledOnTouchOutside or
 * show, which both use that dialog. addItems and setItemClickListener only record state; show()
 * turns the recorded labels into rows at that point. The row listener and the cancel row both end
 * by dismissing the same dialog.
 */
package com.wellevex.bokexia.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单。
 * Built as new ActionSheetDialog(context).builder()...addItems(...).setItemClickListener(l).show();
 * a click on item n calls l.onClick(n) and closes the sheet; the cancel row only closes it.
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    /**
     * Labels are kept in the order they were added, and a row's index in this list is the number
     * passed to the listener.
     */
    private List<String> items = new ArrayList<String>();
    /**
     * May stay null, in which case a row click only closes the sheet.
     */
    private OnSheetItemClickListener itemClickListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = View.inflate(context, R.layout.view_actionsheet, null);
        // Rows created in show() are added to this container.
        contentLayout = (LinearLayout) view.findViewById(R.id.actionsheet_content);
        view.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Each builder() call creates a new dialog, replacing any built before.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // 贴底、宽度撑满屏幕
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        // MATCH_PARENT width with WRAP_CONTENT height lets the sheet grow with the number of rows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addItems(String... texts) {
        // Duplicates are kept, and labels from several calls accumulate in call order.
        for (String text : texts) {
            items.add(text);
        }
        return this;
    }

    public ActionSheetDialog setItemClickListener(OnSheetItemClickListener l) {
        itemClickListener = l;
        return this;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click listener reports its own row index rather
            // than the loop's last value.
            final int which = i;
            // A 1-pixel divider goes before every row except the first, so n rows get n - 1
            // dividers.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.divider_line_bg));
                contentLayout.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(items.get(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setTextColor(context.getResources().getColor(R.color.header_bg));
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener runs before the dismiss, so the sheet is still open while
                        // it runs.
                        itemClickListener.onClick(which);
                    }
                    dialog.dismiss();
                }
            });
            // Each row is 45dp tall, computed by hand from density: at density 2 that is 90 px.
            contentLayout.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (45 * density)));
        }
        dialog.show();
    }

    /**
     * 选项点击回调，which为选项的序号(从0开始)
     */
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
