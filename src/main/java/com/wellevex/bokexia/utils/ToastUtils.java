/*
 * Shows toasts through one shared static Toast. Each call cancels the toast still on screen before
 * showing a new one, so rapid messages replace each other instead of queuing.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
	private static Toast	toast;

	public static void showWithShortTime(String content, Context context) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showWithLongTime(String content, Context context) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showWithShortTimeInCenter(String content,
			Context context) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		// Center gravity with zero offsets places the toast in the middle of the screen.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
