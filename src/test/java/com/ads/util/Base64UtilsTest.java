/*
 * Pins Base64Utils under Robolectric: encode and decode both return "ad=1" unchanged, and empty or
 * null input gives null.
 */
package com.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64UtilsTest {

    @Test
    public void textComesBackUnchangedAndNoTextGivesNull() {
        assertEquals("ad=1", Base64Utils.encode("ad=1"));
        assertEquals("ad=1", Base64Utils.decode("ad=1"));
        assertNull(Base64Utils.encode(""));
        assertNull(Base64Utils.decode(null));
    }
}
