package app.core;

import android.util.Log;

import com.qihoo.news.zt.base.l.ZtInitListener;

/**
 * Told when the ad SDK has started.
 */
public class InitCallback implements ZtInitListener {
    public final ContextHolder holder;

    public InitCallback(ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onInited() {
        Log.d("AdSdkManager", "ad sdk ready for " + holder.context.getPackageName());
    }
}
