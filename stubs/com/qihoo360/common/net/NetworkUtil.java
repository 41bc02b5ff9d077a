/*
 * Stand-in for the maker's network helper (com.qihoo360.common.net.NetworkUtil), which no registry
 * serves: whether the device has a connected network, from ConnectivityManager.
 */
package com.qihoo360.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
