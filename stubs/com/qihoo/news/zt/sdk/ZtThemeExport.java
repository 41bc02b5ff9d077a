/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs.
 */
package com.qihoo.news.zt.sdk;

import android.os.Bundle;

public class ZtThemeExport {
    public enum ThemeType {
        THEME_DEFAULT
    }

    private String finishPageTitleBg;

    public void setFinishPageTitleBg(String color) {
        finishPageTitleBg = color;
    }

    public static Bundle createThemeBundle(ThemeType themeType, ZtThemeExport theme) {
        Bundle bundle = new Bundle();
        bundle.putString("theme_type", String.valueOf(themeType == null ? ThemeType.THEME_DEFAULT : themeType));
        if (theme != null && theme.finishPageTitleBg != null) {
            bundle.putString("theme_finish_page_title_bg", theme.finishPageTitleBg);
        }
        return bundle;
    }
}
