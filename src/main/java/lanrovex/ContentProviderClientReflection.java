package lanrovex;

import android.content.ContentProviderClient;

/**
 * The provider interface that a ContentProviderClient holds.
 */
public class ContentProviderClientReflection {
    public static final FieldAccessor<Object> mContentProvider = new FieldAccessor<>(ContentProviderClient.class, "mContentProvider");
}
