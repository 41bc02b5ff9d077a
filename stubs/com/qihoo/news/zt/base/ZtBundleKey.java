/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. The keys of its start bundle.
 */
package com.qihoo.news.zt.base;

public class ZtBundleKey {
    public static final String INIT_DEBUG = "init_debug";
    public static final String INIT_VERSION = "init_version";
    public static final String INIT_SSP_PRODUCT = "init_ssp_product";
    public static final String INIT_CHANNEL = "init_channel";
    public static final String INIT_FILTER_AD = "init_filter_ad";
    public static final String INIT_AD_CHANNEL = "init_ad_channel";
    public static final String INIT_CIA = "init_cia";
    public static final String INIT_OAID = "init_oaid";
    public static final String INIT_MID = "init_mid";
}
