package app.core;

import android.content.SharedPreferences;

/**
 * The permission guide's preferences file, from the provider that AuthGuide was given, and the
 * records kept in it.
 */
public class AuthPrefs {

    public static SharedPreferences getPrefs() {
        return GuideConfig.prefsProvider.getSharedPreferences(GuideConfig.context, "authguide");
    }

    /** Stores the code's status; a new value also stores the time it changed. */
    public static void recordAuthChange(int authCode, int status) {
        if (SceneIdUtils.getAuthState(authCode) != status) {
            SceneIdUtils.setLastChangeTime(authCode, System.currentTimeMillis());
        }
        SceneIdUtils.setAuthState(authCode, status);
    }

    /** Whether the permission request page was shown (set when it is started). */
    public static boolean isRequestActivityShown() {
        return getPrefs().getBoolean("show_req_activity", false);
    }

    /** When a request for the group was last shown, 0 if never (stored under the group's name). */
    public static long getPermGroupDialogLastShow(String group) {
        return getPrefs().getLong(group, 0L);
    }
}
