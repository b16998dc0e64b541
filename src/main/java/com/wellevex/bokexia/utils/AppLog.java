/*
 * Logs under the tag "wellevex" only while debugger is true; both e overloads write at debug
 * level, and null input logs nothing.
 */
package com.wellevex.bokexia.utils;

import android.util.Log;

public class AppLog {
	public static boolean debugger = true;
	
	public static void i(Exception e) {
		if (e != null && debugger) {
			Log.i("wellevex", String.valueOf(e.getMessage()));
		}
	}
	public static void e(Exception e) {
		if (e != null && debugger) {
			Log.d("wellevex", String.valueOf(e.getMessage()));
		}
	}
	public static void e(String msg) {
		if (msg != null && debugger) {
			Log.d("wellevex", msg);
		}
	}
	public static void i(String msg) {
		if (msg != null && debugger) {
			Log.i("wellevex", msg);
		}
	}
}
