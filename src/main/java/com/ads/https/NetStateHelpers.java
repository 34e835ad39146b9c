/*
 * Answers whether the device has a connected network, and whether that network is Wi-Fi, by asking
 * the system ConnectivityManager on every call. Nothing is cached, so each call sees the current
 * state.
 */
package com.ads.https;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ads.main.AdsApp;

/**
 * The state of the active network, read through the ConnectivityManager of AdsApp.
 */
public class NetStateHelpers {

    /**
     * Eagerly built singleton with no fields.
     */
    private static final NetStateHelpers INSTANCE = new NetStateHelpers();

    public static NetStateHelpers getInstance() {
        return INSTANCE;
    }

    private NetworkInfo getActiveNetworkInfo() {
        // Needs AdsApp.onCreate to have run first, because the service comes from the context
        // AdsApp stores.
        return ((ConnectivityManager) AdsApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
