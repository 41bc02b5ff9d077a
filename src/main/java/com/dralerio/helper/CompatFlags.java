package com.dralerio.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompatFlags {
    private static final Pattern STUB_KEY = Pattern.compile("Plugin[0-9]+");

    /**
     * The stub key that a plug-in process name ("pkg:Plugin3") and the stub component classes of
     * that process share ("Plugin3"), or null when the name belongs to no stub.
     */
    public static String getStubKey(String name) {
        if (name == null) {
            return null;
        }
        String key = null;
        Matcher matcher = STUB_KEY.matcher(name);
        while (matcher.find()) {
            key = matcher.group();
        }
        return key;
    }

    /**
     * Whether the package is installed with the system image, whose apps may act for other users
     * (post for all users or the current one).
     */
    public static boolean hasCompatFlags(PackageInfo info) {
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
