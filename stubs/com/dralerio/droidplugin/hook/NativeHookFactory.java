/*
 * Stand-in for the engine's native library (com.dralerio.droidplugin.hook.NativeHookFactory, the
 * JNI front of a .so that is not part of the project). It holds only the calls that the built code
 * makes, done in Java: a clone's data folder linked under another path, and the path redirection
 * as a plain record: each link made here is recorded, and nativeReplacePath maps a path under a
 * recorded link to the real path it leads to. No file access of a clone is redirected (there is no
 * native hook), so any other path is its own real path.
 */
package com.dralerio.droidplugin.hook;

import android.system.ErrnoException;
import android.system.Os;

import com.dralerio.helper.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NativeHookFactory {
    private static final String TAG = "NativeHookFactory";
    /** The redirections made in this process: link path to target path. */
    private static final Map<String, String> sRedirections = new ConcurrentHashMap<>();

    /**
     * Makes link point at target; an existing link is replaced when replace is set, and kept
     * otherwise.
     */
    public static void nativeSymlink(String target, String link, boolean replace) {
        sRedirections.put(link, target);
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

    /**
     * The real path of a path as a clone sees it: under the longest recorded link, the link's
     * target; else the path itself.
     */
    public static String nativeReplacePath(String path) {
        String best = null;
        for (String link : sRedirections.keySet()) {
            if ((path.equals(link) || path.startsWith(link + File.separator)) && (best == null || link.length() > best.length())) {
                best = link;
            }
        }
        return best == null ? path : sRedirections.get(best) + path.substring(best.length());
    }

    private static boolean isLink(String path) {
        try {
            return android.system.OsConstants.S_ISLNK(Os.lstat(path).st_mode);
        } catch (ErrnoException e) {
            return false;
        }
    }
}
