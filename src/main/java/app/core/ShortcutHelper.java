/*
 * Two static helpers: one joins a key and a user id into one string, and one finds a pinned
 * shortcut by id through ShortcutManager.
 */
package app.core;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.TextUtils;

import java.util.List;

public class ShortcutHelper {

	/**
	 * Example: key "app" with userId 10 gives "app:10"; a null key gives "null:10" through string
	 * concatenation.
	 */
	public static String formatKey(String key, int userId) {
		return key + ":" + userId;
	}

	/**
	 * Scans the pinned shortcuts in order and returns the first whose id equals the given one, or
	 * null if none matches; TextUtils.equals lets a null id match a null shortcut id.
	 */
	public static ShortcutInfo findPinnedShortcut(Context context, String id) {
		ShortcutManager sm = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
		List<ShortcutInfo> infos = sm.getPinnedShortcuts();
		for (ShortcutInfo sif : infos) {
			if (TextUtils.equals(id, sif.getId())) {
				return sif;
			}
		}
		return null;
	}
}
