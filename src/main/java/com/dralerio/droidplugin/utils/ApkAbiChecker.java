package com.dralerio.droidplugin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ApkAbiChecker {

    /**
     * What the recent apps show for a task: the package's label and icon; null when the package
     * has no application.
     */
    public static ActivityManager.TaskDescription buildTaskDescription(Context context, PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return new ActivityManager.TaskDescription(String.valueOf(packageInfo.applicationInfo.loadLabel(pm)), bitmap);
    }
}
