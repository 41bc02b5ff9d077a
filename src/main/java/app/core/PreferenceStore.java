package app.core;

import android.content.SharedPreferences;

/**
 * A preferences file kept by a store other than the platform's (MmkvPreferences).
 */
public interface PreferenceStore extends SharedPreferences {
}
