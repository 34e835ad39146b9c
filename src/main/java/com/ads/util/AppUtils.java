/*
 * Names, hashes and inspects app packages. A downloaded APK is stored in the app cache directory
 * under the MD5 hex of its download URL: stringToMD5 feeds getApkFilePath, which feeds
 * hasDownload, so changing the hashing changes every expected APK path. The checks compare the
 * package name and version code read from that archive, or from the device's installed packages,
 * against the text values an AppDDEntity carries. A missing file, bad version text or unknown
 * package comes back as false, null, 0 or -1.
 */
package com.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ads.entity.AppDDEntity;
import com.ads.https.AdsSession;
import com.ads.main.AdsApp;
import com.ads.vendor.trinea.FileUtils;
import com.ads.vendor.trinea.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtils {

    private final static String TAG = "AppUtils";

    /**
     * String md5 加密算法
     *
     * @param string
     *            原始字符串
     * @return md5字符串
     */
    public static String stringToMD5(String string) {
        // A null or empty input gives null instead of a digest.
        if (StringUtils.isEmpty(string)) {
            return null;
        }
        byte[] hash;
        try {
            // The input is hashed as UTF-8 bytes. Java platforms must provide both MD5 and UTF-8,
            // so neither catch branch is expected to run.
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        // MD5 yields 16 bytes, and each becomes two hex digits, so the result is 32 lowercase
        // characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros. Byte 0x0A alone would give "a", so a "0" is added
            // first to make "0a". The 0xFF mask turns a negative byte such as -1 into 255, giving
            // "ff" instead of "ffffffff".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * 获取apk 的在本地存储的路径
     */
    public static String getApkFilePath(AppDDEntity appDD) {
        if (appDD == null) {
            return null;
        }
        // The path is the cache dir, a separator, the URL's MD5 and ".apk", so the same URL always
        // maps to the same file. A null or empty URL makes stringToMD5 return null, which
        // StringBuilder appends as the text "null".
        return new StringBuilder(AdsApp.getInstance()
                .getConfigurator().getAppCacheDir()).append(File.separator)
                .append(AppUtils.stringToMD5(appDD.getDownloadURL()))
                .append(".apk").toString();
    }

    /**
     * 判断 应用是否已经下载
     *
     * @param appDD
     *            下载项
     */
    public static boolean hasDownload(Context context, AppDDEntity appDD) {
        if (appDD == null)
            return false;
        String apkFilePath = getApkFilePath(appDD);
        RLog.d("TAG", "FILES PATH : " + apkFilePath);
        // Only an existing file is parsed. Without one the result is false.
        if (FileUtils.isFileExist(apkFilePath)) { // apk 存在
            try {
                // 获取apk中的包名、版本号
                PackageManager pm = context.getPackageManager();
                // getPackageArchiveInfo returns null for an archive it cannot parse. Reading
                // packageName then throws, and the catch turns that into false.
                PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
                        PackageManager.GET_ACTIVITIES);
                String packageName = info.packageName;
                int version = info.versionCode;
                RLog.d(TAG, "packageName " + info.packageName + "\n"
                        + "version " + info.versionName + "\n" + "appPKname :"
                        + appDD.getPkgName() + "appVersionCode : "
                        + appDD.getVersionCode());
                String versionCode = appDD.getVersionCode();
                // The version text must be non-empty and numeric before Integer.valueOf below can
                // read it.
                if (TextUtils.isEmpty(versionCode)
                        || !AdsSession.isNumeric(versionCode)) {
                    Log.e(TAG, "versionCode error : " + versionCode);
                    return false;
                }
                // Logs only this app's own version code and does not affect the result.
                RLog.d(TAG, "other version : " + getVersionCode(context));
                // 判断apk的版本是否为服务器端给出的版本
                if (packageName.equals(appDD.getPkgName())
                        && version == Integer.valueOf(versionCode)) {
                    // Both must match: the package name compared case-sensitively, and the version
                    // code exactly. For example, server "42" against archive versionCode 42 gives
                    // true, while the same package at 41 counts as not downloaded.
                    RLog.w(TAG, "the app " + packageName + " has existed");
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // 获取应用版本信息(versionCode)
    public static synchronized int getVersionCode(Context context) {
        // Reads the calling app's own version code, or 0 if its package lookup fails.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断应用是否已经安装
     */
    public static boolean hasInstall(Context context, AppDDEntity appDD) {
        if (appDD == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // isNumeric is false for null and for text that Integer.valueOf below, outside any try,
        // would throw on.
        String versionCode = appDD.getVersionCode();
        if (!AdsSession.isNumeric(versionCode)) {
            return false;
        }
        // Flags 0 lists every installed package without extra detail, and the list is scanned
        // linearly.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // 同时判断版本号和包名
            if (pinfo.get(i).packageName.equalsIgnoreCase(appDD.getPkgName())
                    && pinfo.get(i).versionCode == Integer
                    .valueOf(versionCode)) {
                // Unlike hasDownload, the package name matches here ignoring case. The version
                // must be equal, so a newer installed version still gives false.
                return true;
            }
        }
        return false;
    }

    /**
     * 判断应用是否已经有高版本安装
     */
    public static boolean hasInstallHighVersion(Context context,
                                                AppDDEntity appDD) {
        // Missing version text means no comparison can be made, so false.
        if (appDD == null || StringUtils.isEmpty(appDD.getVersionCode())) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            // The first installed package whose name matches ignoring case decides the result.
            if (pinfo.get(i).packageName.equalsIgnoreCase(appDD.getPkgName())) {
                int currentVersionCode = pinfo.get(i).versionCode;
                // Defaulting to the installed version makes unparseable text compare as equal. For
                // example, installed 5 with entity "abc" leaves both at 5, and 5 >= 5 returns
                // true.
                int downloadVersionCode = currentVersionCode;
                try {
                    downloadVersionCode = Integer.parseInt(appDD
                            .getVersionCode());
                    RLog.d(TAG, "now version :" + currentVersionCode
                            + "  new version : " + downloadVersionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    RLog.e(TAG, "the app " + pinfo.get(i).packageName
                            + " version format error!");
                }
                // The same or a newer version counts. Installed 7 against entity "5" gives true,
                // and installed 3 against "5" gives false.
                if (currentVersionCode >= downloadVersionCode) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Reached only when no installed package has the entity's name.
        return false;
    }

    /**
     * get the version name
     */
    public static String getAppVersion(Context context, String pkName) {

        // An unknown package and an empty versionName both come back as null.
        String versionName = null;
        PackageManager manager;
        PackageInfo info;
        try {
            manager = context.getPackageManager();
            info = manager.getPackageInfo(pkName, 0);
            if (TextUtils.isEmpty(info.versionName)) {
                versionName = null;
            } else {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context, String pkName) {

        // -1 marks a package that is not installed, unlike the 0 that getVersionCode returns on
        // failure.
        int versionCode = -1;
        PackageManager manager;
        PackageInfo info = null;
        try {
            manager = context.getPackageManager();
            info = manager.getPackageInfo(pkName, 0);
            if (info == null) {
                versionCode = -1;
            } else {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * 获取已经下载 apk 的版本号
     *
     * @return 版本号
     */
    public static String getAppVersionByFile(Context context, String apkFilePath) {

        if (StringUtils.isEmpty(apkFilePath)) {
            return null;
        }
        if (FileUtils.isFileExist(apkFilePath)) { // apk 存在
            try {
                // 获取apk中的版本号
                PackageManager pm = context.getPackageManager();
                // As in hasDownload, an unparseable archive yields null info, and the catch turns
                // the exception into a null result.
                PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
                        PackageManager.GET_ACTIVITIES);
                // The value returned is the archive's versionName text, not its numeric
                // versionCode.
                return info.versionName;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取已经下载 apk 的包名
     *
     * @return 包名
     */
    public static String getAppPkgNameByFile(Context context, String apkFilePath) {
        if (StringUtils.isEmpty(apkFilePath)) {
            return null;
        }
        if (FileUtils.isFileExist(apkFilePath)) { // apk 存在
            try {
                // 获取apk中的包名
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
                        PackageManager.GET_ACTIVITIES);
                // Gives null when the archive is missing or cannot be parsed.
                return info.packageName;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
