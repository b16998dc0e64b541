/*
 * Collects small, unrelated helpers. The only shared state is lastClickTime, which every
 * isFastClick caller reads and updates, so clicks on different buttons count against one another.
 * The other methods read from the Context they are given: display metrics, the input method
 * service, telephony, contacts and the package manager, plus LocalStorage for the stored photo
 * path.
 */
package com.wellevex.bokexia.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wellevex.bokexia.model.ConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 常用工具：尺寸换算、软键盘、格式校验、距离文字、配置项查找、本机号码与联系人、应用信息、
 * 寻车照片清除。
 */
public class ToolsUtils {
    /**
     * 两次点击间隔小于此值（毫秒）视为连续点击
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starts at 0, so the first isFastClick call returns false.
     */
    private static long lastClickTime;

    /**
     * dp 转 px
     */
    public static int getCompletUnitDip(Context context, int dip) {
        // The result is truncated: at density 1.5, 15dp is 22.5 px and becomes 22, where dip2px
        // gives 23.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showKeyboard(EditText editText) {
        // showSoftInput acts on the view that has focus, hence the focus request first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 是否只由数字组成
     */
    public static boolean isNumeric(String str) {
        // The star also matches the empty string, so "" counts as numeric.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    /**
     * 11 位手机号，与登录时的校验相同
     */
    public static boolean isPhoneNumber(String str) {
        // The pattern is a 1, then a digit from 1 to 9, then nine digits, for eleven digits in
        // all; a second digit of 0 fails.
        return str.matches("1[1-9]{1}[0-9]{9}");
    }

    public static boolean isHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 短时间内重复点击返回 true
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < FAST_CLICK_INTERVAL;
        // The time is stored even when the click counts as fast, so taps 400 ms apart keep
        // returning true however long the series lasts.
        lastClickTime = time;
        return fast;
    }

    /**
     * 距离（米）转文字：不足 1 公里显示米，否则显示公里（一位小数）
     */
    public static String getDistance(double distance) {
        if (distance < 1000) {
            // The int cast truncates, so 999.9 shows as "999m".
            return (int) distance + "m";
        }
        // Example: 1234 metres gives "1.2km".
        return String.format("%.1fkm", distance / 1000);
    }

    /**
     * 按分类名和配置项名查找配置；key 为 null 时只按分类名查找。没有则返回 null
     */
    public static ConfigInfo getConfigInfoByClassName(List<ConfigInfo> configInfos, String className, String key) {
        for (ConfigInfo configInfo : configInfos) {
            // className must not be null, since equals is called on it. The first matching entry
            // in list order wins.
            if (className.equals(configInfo.getClassname())
                    && (key == null || key.equals(configInfo.getKey()))) {
                return configInfo;
            }
        }
        return null;
    }

    /**
     * 本机号码，取不到时为 null 或空串
     */
    public static String getLocalPhoneNum(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    /**
     * 通讯录中的联系人，每项含 "name" 和 "phone"；号码去掉空格和横线
     */
    public static List<HashMap<String, String>> findContacts(Context context) {
        List<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                HashMap<String, String> contact = new HashMap<String, String>();
                // Column indexes 0 and 1 follow the projection order: display name first, then
                // number.
                contact.put("name", cursor.getString(0));
                String phone = cursor.getString(1);
                // A missing number is stored as an empty string, and any spaces or dashes are
                // removed from the number.
                contact.put("phone", phone == null ? "" : phone.replace(" ", "").replace("-", ""));
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }

    /**
     * 是否安装了指定包名的应用
     */
    public static boolean isAvailable(Context context, String packageName) {
        // Every installed package is fetched and compared by name, so the cost grows with the
        // number of installed apps.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.e(e);
            // An empty string, not null, signals that the package was not found.
            return "";
        }
    }

    /**
     * 清除寻车照片：删除照片文件，通知图库刷新，清空保存的路径
     */
    public static void clearPhotoInfo(Context context) {
        String path = LocalStorage.locationPhoto(context);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                // The scan broadcast for the deleted file lets the media store drop its entry.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
        // The stored path is cleared in every case, including when no path or no file was found.
        LocalStorage.setLocationPhoto(context, null);
    }
}
