package com.dralerio.droidplugin.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.core.ProviderContract;

/**
 * The copies' badge counts (ProviderContract.BadgeUris): one row per package and user, written by
 * BadgeBroadcaster in the engine's server and read by MSBadgeManager. Each change is announced on
 * the URI.
 */
public class BadgeProvider extends ContentProvider {
    private static final String TABLE = "badge";
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), "badges.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE badge (package TEXT NOT NULL, user_id INTEGER NOT NULL, "
                        + "target_package TEXT, target_class TEXT, count INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private void changed() {
        Context context = getContext();
        context.getContentResolver().notifyChange(ProviderContract.BadgeUris.CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long row = db.getWritableDatabase().insert(TABLE, null, values);
        changed();
        return row < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = db.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        if (rows > 0) {
            changed();
        }
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = db.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        if (rows > 0) {
            changed();
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
