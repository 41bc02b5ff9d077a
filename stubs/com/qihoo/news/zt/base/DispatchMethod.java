/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. The calls the app sends to the SDK's core.
 */
package com.qihoo.news.zt.base;

public enum DispatchMethod {
    ZT_LOAD_INTERS_AD, ZT_SHOW_INTERS_AD, ZT_REQUEST_CPM_MULTIDATA, ZT_SHOW_FULLSCREEN_VIDEO, ZT_SHOW_FULLSCREEN_VIDEO_V2
}
