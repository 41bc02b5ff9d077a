/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. The errors the SDK answers with.
 */
package com.qihoo.news.zt.base;

public enum ZtError {
    E_NOT_INIT(1001, "sdk not initialised"),
    E_NO_AD(2001, "no ad"),
    E_INTERS_AD_LOADING(3001, "interstitial ad is loading"),
    E_INTERS_AD_CACHE_ERR(3002, "interstitial ad cache is full"),
    E_INTERS_AD_HAVE(3003, "interstitial ad is already loaded");

    private final int errorCode;
    private final String errorMsg;

    ZtError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
