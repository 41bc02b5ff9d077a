package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.AppConfigHelper;
import com.qihoo360.pref.PrefHelper;

/**
 * Receives the attribution result. Once the install is attributed, the installed version is stored
 * under the given key, so later starts no longer count as a first install.
 */
public class AttributeCallbackAdapter implements AdClickTracker.AttributeCallback {
    public final String key;
    public final Context context;

    public AttributeCallbackAdapter(String key, Context context) {
        this.key = key;
        this.context = context;
    }

    @Override
    public void onResult(boolean attributed) {
        if (AdChannelHelper.DEBUG) {
            Log.d("AdChannelHelper", "attribution result " + attributed);
        }
        if (attributed) {
            PrefHelper.setString(key, AppConfigHelper.APP_VERSION_BUILD);
        }
    }
}
