package com.qihoo.msdocker;

import android.database.Cursor;

import com.dralerio.droidplugin.PluginApplication;

import app.core.ProviderContract;

/**
 * Reads the copies' badge counts that the badge provider keeps (ProviderContract.BadgeUris).
 */
public class MSBadgeManager {
    private static final MSBadgeManager instance = new MSBadgeManager();

    public static MSBadgeManager getInstance() {
        return instance;
    }

    /** The count of the package's copy for the user, 0 when none is kept. */
    public int queryBadgeCount(String packageName, int userId) {
        return sum("package=? and user_id=?", new String[]{packageName, String.valueOf(userId)});
    }

    /** The counts of all copies together. */
    public int queryBadgeTotalCount() {
        return sum(null, null);
    }

    private int sum(String where, String[] args) {
        int total = 0;
        try (Cursor cursor = PluginApplication.getAppContext().getContentResolver()
                .query(ProviderContract.BadgeUris.CONTENT_URI, new String[]{"count"}, where, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getInt(0);
            }
        }
        return total;
    }
}
