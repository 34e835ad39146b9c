/*
 * Checks that RWakeLock shares one reference-counted partial wake lock between nested acquires.
 * After two acquires the lock is held, it stays held after the first release, and only the second
 * release frees it.
 */
package com.ads.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class RWakeLockTest {

    @Test
    public void nestedAcquiresHoldOneLockUntilTheLastRelease() {
        RWakeLock.acquirePartialWakelock(RuntimeEnvironment.getApplication());
        RWakeLock.acquirePartialWakelock(RuntimeEnvironment.getApplication());
        // Takes the shadow's most recent wake lock, the one both acquires are expected to share.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        RWakeLock.releasePartialWakeLock();
        assertTrue(lock.isHeld());
        RWakeLock.releasePartialWakeLock();
        assertFalse(lock.isHeld());
    }
}
