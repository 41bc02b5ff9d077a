/*
 * Stand-in for the engine's native library (com.dralerio.droidplugin.hook.NativeHookFactory, the
 * JNI front of a .so that is not part of the project). It holds only the call that the built code
 * makes, done in Java: a clone's data folder linked under another path.
 */
package com.dralerio.droidplugin.hook;

import android.system.ErrnoException;
import android.system.Os;

import com.dralerio.helper.Log;

import java.io.File;

public class NativeHookFactory {
    private static final String TAG = "NativeHookFactory";

    /**
     * Makes link point at target; an existing link is replaced when replace is set, and kept
     * otherwise.
     */
    public static void nativeSymlink(String target, String link, boolean replace) {
        File linkFile = new File(link);
        if (linkFile.exists() || isLink(link)) {
            if (!replace) {
                return;
            }
            linkFile.delete();
        }
        new File(target).mkdirs();
        try {
            Os.symlink(target, link);
        } catch (ErrnoException e) {
            Log.e(TAG, "symlink %s -> %s failed: %s", link, target, e.getMessage());
        }
    }

    private static boolean isLink(String path) {
        try {
            return android.system.OsConstants.S_ISLNK(Os.lstat(path).st_mode);
        } catch (ErrnoException e) {
            return false;
        }
    }
}
