package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.qihoo.news.zt.sdk.ZtAdSDK;
import com.qihoo.news.zt.sdk.ZtThemeExport;

/**
 * The ad SDK's context, and the way to start it again with changed settings.
 */
public class ContextHolder {
    private static final ContextHolder instance = new ContextHolder();
    @SuppressLint("StaticFieldLeak")
    public Context context;

    public static ContextHolder get() {
        return instance;
    }

    public void startSdk(Bundle settings) {
        ZtAdSDK.getInstance().init(settings, null, ZtThemeExport.ThemeType.THEME_DEFAULT, null);
    }
}
