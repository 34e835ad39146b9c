/*
 * Single null-or-empty text check, which FileUtils runs before it builds a File.
 */
package com.ads.vendor.trinea;

public class StringUtils {

    /**
     * @return true when the text is null or has length 0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
