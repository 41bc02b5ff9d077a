package com.valtarel.fenshen.ui.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtarel.fenshen.ui.splash.PluginAppLaunchActivity;

/**
 * What a copy's home-screen shortcut starts (ShortcutCreator): it opens that copy through its launch
 * screen and closes. The shortcut's id is the package and the copy's user ("pkg:user").
 */
public class JumpBridge extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String packageName = intent.getStringExtra("com.dralerio.droidplugin.target.ComponentName");
        String shortcutId = intent.getStringExtra("shortcut_id");
        int userId = 0;
        if (shortcutId != null && shortcutId.lastIndexOf(':') >= 0) {
            try {
                userId = Integer.parseInt(shortcutId.substring(shortcutId.lastIndexOf(':') + 1));
            } catch (NumberFormatException e) {
                // A key without a user opens the first user's copy.
            }
        }
        if (!TextUtils.isEmpty(packageName)) {
            startActivity(new Intent(this, PluginAppLaunchActivity.class).putExtra("pkg", packageName).putExtra("userId", userId));
        }
        finish();
    }
}
