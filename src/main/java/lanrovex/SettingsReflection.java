package lanrovex;

import android.provider.Settings;

/**
 * The caches of Settings.Global, Secure and System: each keeps the settings provider that it got
 * first, which is emptied so that the next read takes the provider from the process's map again.
 */
public class SettingsReflection {

    public static class GlobalSettings {
        public static final Class<?> Class = Settings.Global.class;
        public static final FieldAccessor<Object> sNameValueCache = new FieldAccessor<>(Class, "sNameValueCache");
    }

    public static class SecureSettings {
        public static final Class<?> Class = Settings.Secure.class;
        public static final FieldAccessor<Object> sNameValueCache = new FieldAccessor<>(Class, "sNameValueCache");
    }

    public static class SystemSettings {
        public static final Class<?> Class = Settings.System.class;
        public static final FieldAccessor<Object> sNameValueCache = new FieldAccessor<>(Class, "sNameValueCache");
    }

    static final Class<?> NameValueCache = ActivityThreadRef.find("android.provider.Settings$NameValueCache");
    static final FieldAccessor<Object> mProviderHolder = new FieldAccessor<>(NameValueCache, "mProviderHolder");
    static final FieldAccessor<Object> mContentProvider = new FieldAccessor<>(
            ActivityThreadRef.find("android.provider.Settings$ContentProviderHolder"), "mContentProvider");
    /** Before API 26 the cache held the provider itself. */
    static final FieldAccessor<Object> cacheContentProvider = new FieldAccessor<>(NameValueCache, "mContentProvider");

    public static void setNameValueCacheContentProvider(Object cache, Object provider) {
        Object holder = mProviderHolder.get(cache);
        if (holder != null) {
            mContentProvider.set(holder, provider);
        } else {
            cacheContentProvider.set(cache, provider);
        }
    }
}
