/*
 * Part of the stand-in for the update SDK and its server (com.qihoo.antivirus.update,
 * com.qihoo360.main.upgrade), which no registry serves: a small working replacement with no network.
 * This is the upgrade module's provider. A query on d() + "isUseInterval=0|1" starts an upgrade run:
 * the app's own check (UpdateHelper, backed by UpdateCommand's local folder), and when the package
 * found is newer than the installed build, the app's download, whose progress the app hands back
 * through UpgradeCallbackAdapter into the static calls below. The module keeps, per upgrade type
 * ("ALL"), the last run's progress and result for its screens. The query answers no rows.
 */
package com.qihoo360.main.upgrade;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import app.core.UpdateCheckCallback;
import app.core.UpdateHelper;
import app.core.UpgradeCallbackAdapter;

import com.qihoo360.v5.UpdatePackageInfo;

import java.util.HashMap;
import java.util.Map;

public class V5UpgradeProvider extends ContentProvider {
    private static final String TAG = "V5UpgradeProvider";
    private static Map<String, State> states;

    /** The last upgrade run of one type, as the module's screens show it. */
    public static class State {
        public volatile int progress;
        /** True once the run finished with its files in place, false when it failed, null while unknown. */
        public volatile Boolean active;
    }

    public static String d() {
        return "content://" + android.app.ActivityThread.currentApplication().getPackageName() + ".v5upgrade/check?";
    }

    /** The table of run states, created on first use. */
    public static synchronized Map<String, State> b() {
        if (states == null) {
            states = new HashMap<>();
        }
        return states;
    }

    private static synchronized State state(String type) {
        State state = b().get(type);
        if (state == null) {
            state = new State();
            states.put(type, state);
        }
        return state;
    }

    /** A run of this type begins anew. */
    public static void a(String type) {
        State state = state(type);
        state.progress = 0;
        state.active = null;
    }

    public static void a(String type, int progress) {
        state(type).progress = progress;
    }

    public static void a(String type, boolean active) {
        state(type).active = active;
        Log.d(TAG, type + " upgrade " + (active ? "ready to install" : "failed"));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Context context = getContext();
        Log.d(TAG, "upgrade check, isUseInterval=" + uri.getQueryParameter("isUseInterval"));
        UpdateHelper.checkUpdate(context, new UpdateCheckCallback() {
            @Override
            public void onPackageInfo(UpdatePackageInfo info) {
                if (UpdateHelper.isUpdateAvailable(info)) {
                    Log.d(TAG, "newer package " + info.version + ", downloading");
                    UpdateHelper.startDownload(context, false, new UpgradeCallbackAdapter(V5UpgradeProvider.this));
                } else {
                    Log.d(TAG, "no newer package" + (info == null ? "" : " (offered " + info.version + ")"));
                }
            }
        });
        return null;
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
