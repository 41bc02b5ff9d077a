package com.valtarel.fenshen.shortcut;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valtarel.fenshen.R;

/**
 * The launcher's answer to a pin request (ShortcutCreator): the shortcut is on the home screen.
 */
public class NormalCreateBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.valtarel.fenshen.ADD_SHORTCUT".equals(intent.getAction())) {
            Toast.makeText(context, context.getString(R.string.shortcut_added, intent.getStringExtra("extra_label")), Toast.LENGTH_SHORT).show();
        }
    }
}
