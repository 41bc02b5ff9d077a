/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. It keeps the settings it is
 * started with, becomes ready at once, and runs the ready listeners.
 */
package com.qihoo.news.zt.sdk;

import android.os.Bundle;

import com.qihoo.news.zt.base.l.ZtInitListener;

import java.util.ArrayList;
import java.util.List;

public class ZtAdSDK {
    public static boolean DEBUG = false;
    private static final ZtAdSDK instance = new ZtAdSDK();

    private final Bundle settings = new Bundle();
    private final List<ZtInitListener> readyListeners = new ArrayList<>();
    private boolean inited;

    public static ZtAdSDK getInstance() {
        return instance;
    }

    public void init(Bundle bundle, ZtInitListener callback, ZtThemeExport.ThemeType themeType, ZtThemeExport theme) {
        List<ZtInitListener> waiting;
        synchronized (this) {
            settings.putAll(bundle);
            if (theme != null) {
                settings.putAll(ZtThemeExport.createThemeBundle(themeType, theme));
            }
            inited = true;
            waiting = new ArrayList<>(readyListeners);
            readyListeners.clear();
        }
        if (callback != null) {
            callback.onInited();
        }
        for (ZtInitListener listener : waiting) {
            listener.onInited();
        }
    }

    public synchronized boolean isInit() {
        return inited;
    }

    /** Runs the listener now when the SDK is ready, else once init has run. */
    public void addReadyListener(ZtInitListener listener) {
        synchronized (this) {
            if (!inited) {
                readyListeners.add(listener);
                return;
            }
        }
        listener.onInited();
    }

    /** Nothing is held for an ad that was never filled. */
    public void release(Bundle bundle) {
    }
}
