/*
 * Plain mutable holder of an ad's download fields with no checks: each field is null until its
 * setter runs.
 */
package com.ads.entity;

/**
 * The download item of an ad: where its APK comes from and which package and version it holds.
 */
public class AppDDEntity {

    private String downloadURL;
    private String pkgName;
    /**
     * Kept as text, so values such as "7a" can reach hasDownload and hasInstall, which
     * AppUtilsTest expects to reject them.
     */
    private String versionCode;

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
