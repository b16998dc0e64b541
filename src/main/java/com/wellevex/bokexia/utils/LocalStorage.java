/*
 * Keeps app settings in SharedPreferences through static getter and setter pairs, and every setter
 * writes through apply(). Values go to one of two stores. getSharedPreferences opens the private
 * file named by APP_NAME and holds the park list, system code, map latitude and longitude, and
 * version code. getUserSharedPreferences opens the default preferences and holds the photo path,
 * search mode, coupon values, balance, pay type, banner sign and monthly notify; clear() empties
 * only this store. Doubles are stored as strings and parsed back on read.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class LocalStorage {
	/**
	 * Also used as the file name of the store that getSharedPreferences opens, so changing it
	 * opens a different file and earlier saved values are no longer found.
	 */
	public static final String APP_NAME = "ebopark";
	public static final String VERSION_CODE = "version_code";

	public static final String BANNER_SIGN = "banner_sign";

	public static final String PARK_LIST = "park_list";
	public static final String SYSTEMCODE = "system_code";
	public static final String BALANCE = "balance";
	public static final String PAYTYPE = "paytype";
	public static final String MONTHLY_NOTIFY = "monthly_notify";
	public static final String COUPON_ACCOUNT = "coupon_account";
	public static final String COUPON_NEW = "coupon_new";
	public static final String COUPON_SEARCH = "coupon_search";//是否有新的搜账券。
	public static final String COUPON_RECHARGE = "coupon_recharge";

	// 地图位置保存相关
	public static final String LOCATION_LNG = "location_lng";
	public static final String LOCATION_LAT = "location_lat";
	public static final String LOCATION_PHOTO = "location_photo";

	public static final String SEARCH_MODE = "search_mode";

	/*获取寻车位置照片*/
	public static String locationPhoto(Context context) {
		SharedPreferences settings = getUserSharedPreferences(context);
		// Returns an empty string when no photo is saved; QRcodeUtils tests this for emptiness to
		// decide whether to ask before replacing the car location.
		return settings.getString(LOCATION_PHOTO, "");
	}

	public static void setLocationPhoto(Context context, String locationPhto) {
		SharedPreferences settings = getUserSharedPreferences(context);
		Editor editor = settings.edit();

		editor.putString(LOCATION_PHOTO, locationPhto);

		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// read right after this already sees the new value.
		editor.apply();
	}

	public static int searchMode(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		// Returns 0 when the key was never set; PushMessageUtil also writes 0 here when a car exit
		// message arrives.
		return setting.getInt(SEARCH_MODE, 0);
	}

	public static void setSearchMode(Context context, int mode) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putInt(SEARCH_MODE, mode);

		editor.apply();
	}

	/**
	 * 保存是否有新的提醒
	 *
	 *
	 * @param type 0 暂无新券  1 有新券
	 */
	public static void setCouponType(Context context, String where, int type) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		// The key is whatever string the caller passes, so a misspelled key creates a separate
		// entry instead of failing.
		editor.putInt(where, type);
		editor.apply();
	}

	/**
	 * 获取是否有可用券
	 * where = COUPON_NEW coupon_account COUPON_RECHARGE COUPON_SEARCH
	 */

	public static int couponType(Context context, String where) {
		SharedPreferences setting = getUserSharedPreferences(context);
		// Returns 0 for any key that has nothing stored.
		return setting.getInt(where, 0);
	}

	public static void setParkList(Context context, String parks) {
		SharedPreferences setting = getSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putString(PARK_LIST, parks);

		editor.apply();
	}

	public static String parkList(Context context) {
		SharedPreferences setting = getSharedPreferences(context);
		// This fixed text is returned until setParkList has stored a value.
		return setting
				.getString(PARK_LIST,
						"环球中心停车场、德商国际停车场、棕北停车场....");
	}

	public static void setCouponAccount(Context context, int account) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putInt(COUPON_ACCOUNT, account);
		editor.apply();
	}

	public static int couponAccount(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		return setting.getInt(COUPON_ACCOUNT, 0);
	}

	public static void setLocationLat(Context context, double lat) {
		SharedPreferences setting = getSharedPreferences(context);
		Editor editor = setting.edit();
		// Concatenation stores the plain double text, for example 30.5 becomes "30.5", which
		// locationLat parses back to 30.5.
		editor.putString(LOCATION_LAT, lat + "");
		editor.apply();
	}

	public static double locationLat(Context context) {
		SharedPreferences setting = getSharedPreferences(context);
		// parseDouble throws NumberFormatException if the key holds non-numeric text; the setter
		// writes only the text form of a double.
		return Double.parseDouble(setting.getString(
				LOCATION_LAT, "30.663456"));
	}

	public static void setLocationLng(Context context, double lng) {
		SharedPreferences setting = getSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putString(LOCATION_LNG, lng + "");
		editor.apply();
	}

	public static double locationLng(Context context) {
		SharedPreferences setting = getSharedPreferences(context);
		return Double.parseDouble(setting.getString(LOCATION_LNG,
				"30.663456"));
	}

	public static void setMonthlyNotify(Context context, int notify) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putInt(MONTHLY_NOTIFY, notify);
		editor.apply();
	}

	public static int monthlyNotify(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		// Returns -1 when nothing is stored, so an unset value can be told apart from a saved 0.
		return setting.getInt(MONTHLY_NOTIFY, -1);
	}

	public static int versionCode(Context context) {//版本号
		SharedPreferences setting = getSharedPreferences(context);
		return setting.getInt(VERSION_CODE, 0);
	}

	public static void setVersionCode(Context context, int curVersionCode) {
		SharedPreferences setting = getSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putInt(VERSION_CODE, curVersionCode);

		editor.apply();
	}

	public static int payType(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		// Returns 1 when no pay type has been saved.
		return setting.getInt(PAYTYPE, 1);
	}

	public static void setPayType(Context context, int payType) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putInt(PAYTYPE, payType);
		editor.apply();
	}

	public static String bannerSign(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		return setting.getString(BANNER_SIGN, "");
	}

	public static void setBannerSign(Context context, String bannerSign) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putString(BANNER_SIGN, bannerSign);
		editor.apply();
	}

	public static double balance(Context context) {
		SharedPreferences setting = getUserSharedPreferences(context);
		// Round trip example: setBalance(12.5) stores "12.5", and this line returns 12.5; with
		// nothing stored, "0.0" gives 0.0.
		return Double.parseDouble(setting.getString(BALANCE, "0.0"));
	}

	public static void setBalance(Context context, double balance) {
		SharedPreferences setting = getUserSharedPreferences(context);
		Editor editor = setting.edit();
		editor.putString(BALANCE, Double.toString(balance));
		editor.apply();
	}

	public static String systemCode(Context context) {
		SharedPreferences setting = getSharedPreferences(context);
		return setting.getString(SYSTEMCODE, "50");
	}

	public static void setSystemCode(Context context, String systemCode) {
		SharedPreferences settings = getSharedPreferences(context);
		Editor editor = settings.edit();
		editor.putString(SYSTEMCODE, systemCode);

		editor.apply();
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getUserSharedPreferences(Context context) {
		// Going through the application context means every Context passed in resolves to the same
		// default store.
		Context ctx = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void clear(Context context) {
		SharedPreferences settings = getUserSharedPreferences(context);
		Editor editor = settings.edit();
		// Only the default store is cleared; values in the APP_NAME store survive, such as the
		// park list and the map location.
		editor.clear();
		editor.apply();
	}
}
