/*
 * Immutable holder of one path, fixed when built; AdsApp passes its cache directory's absolute
 * path.
 */
package com.ads.main;

/**
 * The SDK's configuration: where downloaded ad APKs are cached.
 */
public class AdsConfigurator {

    private final String appCacheDir;

    public AdsConfigurator(String appCacheDir) {
        this.appCacheDir = appCacheDir;
    }

    public String getAppCacheDir() {
        return appCacheDir;
    }
}
