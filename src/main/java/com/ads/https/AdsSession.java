/*
 * Offers one static digits-only check; matches needs the whole string to fit, so "7a" fails.
 */
package com.ads.https;

public class AdsSession {

    /**
     * @return true when the text is one or more decimal digits
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }
}
