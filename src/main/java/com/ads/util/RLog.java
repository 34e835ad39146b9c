/*
 * Thin static wrappers that hand tag and message unchanged to android.util.Log at debug, warning
 * and error levels.
 */
package com.ads.util;

import android.util.Log;

/**
 * The SDK's log calls, passed on to android.util.Log.
 */
public class RLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
