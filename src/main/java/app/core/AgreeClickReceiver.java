package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs AppInitHelper's work after consent when the user agrees ("USER_CLICK_AGREE_BTN"), once.
 */
public class AgreeClickReceiver extends BroadcastReceiver {
    public final AppInitHelper helper;

    public AgreeClickReceiver(AppInitHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        helper.initAfterAgreement();
    }
}
