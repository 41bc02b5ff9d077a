/*
 * Answers wifi scanner binder calls with fixed replies. getAvailableChannels returns a bundle
 * holding an empty channel list under the key from WifiScannerMirror.
 */
package com.dralerio.droidplugin.client;

import android.net.wifi.IWifiScanner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

import lanrovex.WifiScannerMirror;

public class WifiScannerService extends IWifiScanner.Stub {
    /**
     * No handleMessage override, so messages sent to the Messenger from getMessenger are ignored.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public Bundle getAvailableChannels(int band) {
        Log.i("wifiscanner", "getAvailableChannels");
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(WifiScannerMirror.GET_AVAILABLE_CHANNELS_EXTRA.get(), new ArrayList<Integer>());
        return bundle;
    }

    @Override
    public Messenger getMessenger() {
        Log.i("wifiscanner", "getMessenger");
        // A new Messenger on each call, all backed by the same Handler.
        return new Messenger(mHandler);
    }
}
