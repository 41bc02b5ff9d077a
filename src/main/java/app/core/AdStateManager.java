package app.core;

import com.qihoo360.pref.PrefHelper;

/**
 * Whether the user is spared ads ("key_ad_free", which a membership would set; false until then).
 */
public class AdStateManager {
    private static final AdStateManager instance = new AdStateManager();

    public static AdStateManager getInstance() {
        return instance;
    }

    public boolean isAdFree() {
        return PrefHelper.getBoolean("key_ad_free", false);
    }
}
