/*
 * Part of the stand-in for the ad SDK (com.qihoo.news.zt), an ad service that is not rebuilt: a
 * plain stand-in that never fills an ad, so each caller's no-fill path runs.
 */
package com.qihoo.news.zt.base.i;

import android.os.Bundle;

import com.qihoo.news.zt.base.DispatchMethod;

public interface Dispatchable {
    Bundle getBundle();

    DispatchMethod getDispatchMethod();
}
