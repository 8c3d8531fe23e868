/*
 * Answers connectivity queries through the Application context, so it works without an activity.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JProxy {
    /** True when the device's active network is connected. */
    public static boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
