package app.core;

import android.net.Uri;

/**
 * Addresses of the app's own content providers.
 */
public class ProviderContract {
    /** The badge counts of the added apps: one row per package and user (package, user_id, target_package, target_class, count). */
    public static class BadgeUris {
        public static final String AUTHORITY = "com.valtarel.fenshen.badge";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/badge");
    }
}
