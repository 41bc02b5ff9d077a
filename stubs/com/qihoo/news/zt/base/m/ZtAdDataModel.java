/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs. The data of a filled ad; none is ever filled.
 */
package com.qihoo.news.zt.base.m;

public class ZtAdDataModel {
}
