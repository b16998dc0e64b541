/*
 * Wraps one private SharedPreferences file named "ebopark". Every accessor opens that same file,
 * update writes a string synchronously, and the getters return defaults when a key is absent.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的帮助类
 *
 */
public class SharedPreferencesUtils {

    public final static String APP_NAME = "ebopark";

    public static final String SP_BALANCE = "balance";// 我的余额
    public static final String SP_VERSION_CODE = "versionCode";// 版本号

    public static int getVersionCode(Context context) {
        // Returns 0 when no version code has been stored; nothing in this class writes that int
        // key.
        return getUserSharedPreferences(context).getInt(SP_VERSION_CODE, 0);
    }

    /**
     * 获取SharedPreferences.Editor对象
     *
     * @param context
     * @return
     */
    public static SharedPreferences.Editor getUserEditor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_NAME,
                Context.MODE_PRIVATE);
        return sp.edit();
    }

    public static SharedPreferences getUserSharedPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP_NAME,
                Context.MODE_PRIVATE);
        return sp;
    }

    // 保存key和value到sp中
    public static void update(Context context, String key, String value) {

        SharedPreferences.Editor editor = getUserEditor(context);
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    // 根据key取查询出相应的值，以字符串的形式显示
    public static String getValueStr(Context context, String key) {

        SharedPreferences mysp = getUserSharedPreferences(context);
        // A missing key gives the empty string.
        String str = mysp.getString(key, "");
        return str;
    }
}
