/*
 * Both methods return the given string unchanged, or null when it is null or empty.
 */
package com.ads.util;

import android.text.TextUtils;

public class Base64Utils {

    public static String encode(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        return src;
    }

    public static String decode(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }

        return src;
    }
}
