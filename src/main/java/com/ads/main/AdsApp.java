/*
 * Sets the static instance and builds the configurator in onCreate, so both getters give null
 * until the framework has created the application.
 */
package com.ads.main;

import android.app.Application;

/**
 * The application named in the manifest: the host creates it, and it holds the SDK's configuration
 * and the context of the network helpers.
 */
public class AdsApp extends Application {

    private static AdsApp instance;

    private AdsConfigurator configurator;

    public static AdsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The cache directory path is read once here and kept for the life of the process.
        configurator = new AdsConfigurator(getCacheDir().getAbsolutePath());
    }

    public AdsConfigurator getConfigurator() {
        return configurator;
    }
}
