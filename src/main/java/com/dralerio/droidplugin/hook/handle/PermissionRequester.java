package com.dralerio.droidplugin.hook.handle;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A clone's runtime-permission request (what Activity.requestPermissions starts), made for the
 * host, the app that the system grants: the permissions that the host lacks are asked through
 * the activity given, else the activity in front; when it holds them all, whenHeld runs.
 */
public class PermissionRequester {
    private final Activity activity;
    private final int requestCode;
    private final Runnable whenHeld;

    private PermissionRequester(Activity activity, int requestCode, Runnable whenHeld) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.whenHeld = whenHeld;
    }

    public static PermissionRequester of(Activity activity, Integer requestCode, Runnable whenHeld) {
        return new PermissionRequester(activity, requestCode != null ? requestCode : 0, whenHeld);
    }

    public void request(String[] permissions) {
        Activity target = activity != null ? activity : PluginInstrumentation.getInstance().getCurrentActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions != null ? permissions : new String[0]) {
            if (target == null || target.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (whenHeld != null) {
                whenHeld.run();
            }
        } else if (target != null) {
            target.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
