package com.wellevex.bokexia.ui.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选择时间的对话框：系统的TimePickerDialog，标题和按钮用中文("选择时间"、"确定"、"取消")。
 * "确定" reports the picked time to the OnTimeSetListener; "取消" closes it without a report.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView) {
        // hourOfDay is 0-23 and minute is 0-59, as TimePickerDialog expects.
        super(context, listener, hourOfDay, minute, is24HourView);
        // These are set after super() so they replace the title and labels the base dialog
        // created.
        setTitle("选择时间");
        // TimePickerDialog itself handles both buttons in onClick.
        setButton(DialogInterface.BUTTON_POSITIVE, "确定", this);
        setButton(DialogInterface.BUTTON_NEGATIVE, "取消", this);
    }
}
