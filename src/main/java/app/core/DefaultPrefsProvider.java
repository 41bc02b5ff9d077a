package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/** AuthGuide's preferences when no provider is handed in: the app's own named files. */
public class DefaultPrefsProvider implements AuthGuide.PrefsProvider {
    public final AuthGuide authGuide;

    public DefaultPrefsProvider(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
