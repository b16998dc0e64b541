// Stand-in for the Umeng push SDK's Log helper: records nothing.
package com.umeng.common.message;

/**
 * Log helper of the push SDK (writes nowhere).
 */
public class Log {

    public static void e(String tag, String msg) {
    }
}
