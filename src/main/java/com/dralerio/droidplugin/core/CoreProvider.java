package com.dralerio.droidplugin.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.ComponentKey;
import com.dralerio.droidplugin.pm.PluginManagerService;

/**
 * The core process's provider: plug-in processes reach the engine's server through it. A query on
 * userIdUri with a stub process name as selection answers the user recorded for that process and
 * the clone it runs (its package and process name);
 * call(METHOD_GET_SERVER) hands out the server's binder.
 */
public class CoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.valtarel.fenshen.docker.core";
    public static final Uri userIdUri = Uri.parse("content://" + AUTHORITY + "/userId");
    public static final Uri serverUri = Uri.parse("content://" + AUTHORITY + "/server");
    public static final String METHOD_GET_SERVER = "getServer";
    public static final String EXTRA_BINDER = "binder";

    @Override
    public boolean onCreate() {
        PluginManagerService.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!userIdUri.getPath().equals(uri.getPath())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"userId", "packageName", "processName"});
        ComponentKey target = PluginManagerService.getInstance().getTargetForProcess(selection);
        cursor.addRow(new Object[]{PluginManagerService.getInstance().getUserIdForProcess(selection),
                target != null ? target.packageName : null, target != null ? target.processName : null});
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_GET_SERVER.equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBinder(EXTRA_BINDER, PluginManagerService.getInstance());
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
