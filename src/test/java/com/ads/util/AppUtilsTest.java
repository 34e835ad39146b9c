/*
 * Runs AppUtils under Robolectric against the application Robolectric creates, which the path test
 * shows is the AdsApp instance. The helpers build AppDDEntity items, copy a source file to the
 * cache path that AppUtils derives from an item's URL, and register fake installed packages with
 * the shadow PackageManager. The tests cover the MD5 of a text, the cache path built from it,
 * matching a cached APK's package and version to an item, and comparing installed versions with
 * wanted ones.
 */
package com.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ads.entity.AppDDEntity;
import com.ads.main.AdsApp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    // target/test.apk is made by aapt from src/test/apk/AndroidManifest.xml
    private static final String TEST_APK = "target/test.apk";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Any argument may be null; the install tests pass a null URL, and hasInstall still answers
     * true there.
     */
    private static AppDDEntity item(String url, String pkgName, String versionCode) {
        AppDDEntity item = new AppDDEntity();
        item.setDownloadURL(url);
        item.setPkgName(pkgName);
        item.setVersionCode(versionCode);
        return item;
    }

    /**
     * Puts the source file exactly where getApkFilePath places the item's APK, replacing any
     * earlier copy, so hasDownload finds it. Items that share a URL share this file.
     */
    private static String cacheApk(AppDDEntity item, String source) throws Exception {
        String path = AppUtils.getApkFilePath(item);
        Files.copy(Paths.get(source), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        return path;
    }

    /**
     * Each test gets a fresh Robolectric environment, so packages registered here do not carry
     * over into other tests.
     */
    private void install(String pkgName, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.versionCode = versionCode;
        info.versionName = versionName;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void stringToMD5GivesLowerCaseHexAndNullForNoText() {
        // Expects 32 lowercase hex digits; null and empty input both give null rather than a hash.
        assertEquals("5d41402abc4b2a76b9719d911017c592", AppUtils.stringToMD5("hello"));
        assertNull(AppUtils.stringToMD5(null));
        assertNull(AppUtils.stringToMD5(""));
    }

    @Test
    public void apkFilePathIsInTheHostsAppCacheDir() {
        // getApkFilePath reads the cache directory through AdsApp, so this check ties the runner's
        // application to that singleton.
        assertSame(context, AdsApp.getInstance());
        String url = "http://127.0.0.1/game.apk";
        // For this URL the expected path is <cacheDir>/<MD5 of the URL>.apk; the package "p" and
        // version "1" play no part in it.
        assertEquals(context.getCacheDir().getAbsolutePath() + File.separator
                + AppUtils.stringToMD5(url) + ".apk", AppUtils.getApkFilePath(item(url, "p", "1")));
        // A null item gives a null path instead of an exception.
        assertNull(AppUtils.getApkFilePath(null));
    }

    @Test
    public void hasDownloadMatchesPackageAndVersionOfTheCachedApk() throws Exception {
        AppDDEntity item = item("http://127.0.0.1/game.apk", "com.example.game", "7");
        // Before the copy nothing is cached, so the answer is false even for a well-formed item.
        assertFalse(AppUtils.hasDownload(context, item));
        cacheApk(item, TEST_APK);
        assertTrue(AppUtils.hasDownload(context, item));
        // Same file and package, but version 8 against the APK's 7 fails, so the match is exact
        // and not at-least.
        assertFalse(AppUtils.hasDownload(context, item("http://127.0.0.1/game.apk", "com.example.game", "8")));
        // A non-numeric version such as "7a" never matches, even though it starts with the cached
        // 7.
        assertFalse(AppUtils.hasDownload(context, item("http://127.0.0.1/game.apk", "com.example.game", "7a")));
        // A different package name fails even when the version is right.
        assertFalse(AppUtils.hasDownload(context, item("http://127.0.0.1/game.apk", "com.other", "7")));
    }

    @Test
    public void hasDownloadIsFalseForAFileThatIsNoApk() throws Exception {
        AppDDEntity item = item("http://127.0.0.1/broken.apk", "com.example.game", "7");
        // A manifest copied under the APK's name exists as a file but cannot be read as a package,
        // so hasDownload is false and the package name is null.
        String path = cacheApk(item, "src/test/apk/AndroidManifest.xml");
        assertFalse(AppUtils.hasDownload(context, item));
        assertNull(AppUtils.getAppPkgNameByFile(context, path));
    }

    @Test
    public void packageAndVersionNameAreReadFromTheApkFile() {
        // The same APK that matched version code 7 reports the version name "7.1", so code and
        // name are read separately.
        assertEquals("com.example.game", AppUtils.getAppPkgNameByFile(context, TEST_APK));
        assertEquals("7.1", AppUtils.getAppVersionByFile(context, TEST_APK));
        // An empty path and a missing file both give null rather than an exception.
        assertNull(AppUtils.getAppPkgNameByFile(context, ""));
        assertNull(AppUtils.getAppVersionByFile(context, "target/missing.apk"));
    }

    @Test
    public void hasInstallWantsTheExactVersionAndHighVersionAtLeastIt() {
        install("com.example.game", 5, "5.0");
        // hasInstall needs the installed code 5 to equal the item's exactly, so 4 and the
        // non-numeric "5a" both fail.
        assertTrue(AppUtils.hasInstall(context, item(null, "com.example.game", "5")));
        assertFalse(AppUtils.hasInstall(context, item(null, "com.example.game", "4")));
        assertFalse(AppUtils.hasInstall(context, item(null, "com.example.game", "5a")));
        // hasInstallHighVersion accepts installed 5 for a wanted 4 or 5 but not 6, so it passes
        // when installed is at least wanted.
        assertTrue(AppUtils.hasInstallHighVersion(context, item(null, "com.example.game", "4")));
        assertTrue(AppUtils.hasInstallHighVersion(context, item(null, "com.example.game", "5")));
        assertFalse(AppUtils.hasInstallHighVersion(context, item(null, "com.example.game", "6")));
        // A package that is not installed is false for both checks.
        assertFalse(AppUtils.hasInstall(context, item(null, "com.absent", "5")));
        assertFalse(AppUtils.hasInstallHighVersion(context, item(null, "com.absent", "5")));
    }

    @Test
    public void installedVersionsAndTheManifestsOwnVersionCode() {
        install("com.example.game", 12, "1.2");
        // getAppVersion gives the version name and getAppVersionCode the integer code; for a
        // package that is absent they give null and -1.
        assertEquals("1.2", AppUtils.getAppVersion(context, "com.example.game"));
        assertEquals(12, AppUtils.getAppVersionCode(context, "com.example.game"));
        assertNull(AppUtils.getAppVersion(context, "com.absent"));
        assertEquals(-1, AppUtils.getAppVersionCode(context, "com.absent"));
        // getVersionCode reads the running package, com.ads, and the expected result is 3.
        assertEquals("com.ads", context.getPackageName());
        assertEquals(3, AppUtils.getVersionCode(context));
    }
}
