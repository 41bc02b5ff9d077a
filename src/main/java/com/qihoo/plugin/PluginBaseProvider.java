/*
 * Exposes binder lookups through the ContentProvider query call, while the write operations do
 * nothing. The selection picks the source: the main-process name selects the subclass's local
 * lookup, and any other non-empty value is used as a plugin name for a remote lookup. The
 * projection supplies the name plus an optional version or tag. A found binder is returned wrapped
 * in a PluginBinderCursor, and every other case returns a null cursor.
 */
package com.qihoo.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

/**
 * Base ContentProvider that returns binders wrapped in a cursor.
 */
public abstract class PluginBaseProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        Log.i("BaseProvider", "main onCreate");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.i("BaseProvider", "main query");
        if (projection == null) {
            return null;
        }
        IBinder binder = null;
        // For example, selection "main" with projection {name, version} calls
        // getBinderByVersion(name, version), while selection "p" with {iface} calls
        // getRemoteBinder("p", iface, 0). Projections of any other length leave binder null.
        if (TextUtils.equals(selection, BinderRegistry.MAIN_PROCESS)) {
            switch (projection.length) {
                case 1:
                    binder = getBinder(projection[0]);
                    break;
                case 2:
                    binder = getBinderByVersion(projection[0], projection[1]);
                    break;
            }
        } else if (!TextUtils.isEmpty(selection)) {
            switch (projection.length) {
                case 1:
                    binder = getRemoteBinder(selection, projection[0], 0);
                    break;
                case 2:
                    binder = getRemoteBinderByTag(selection, projection[0], projection[1], 0);
                    break;
            }
        }
        Cursor cursor = null;
        if (binder != null) {
            cursor = PluginBinderCursor.getCursor(binder);
        }

        return cursor;
    }

    public abstract IBinder getBinder(String name);

    public abstract IBinder getBinderByVersion(String name, String version);

    public abstract IBinder getRemoteBinder(String plugin, String interfaceName, int flags);

    public abstract IBinder getRemoteBinderByTag(String plugin, String interfaceName, String tag, int flags);

}
