package app.core;

import android.content.Context;
import android.os.Binder;

/**
 * The "ad_function" global binder of the persistent process, through which other processes reach
 * the ad function configuration.
 */
public class AdFunctionBinder extends Binder {
    public final Context context;

    public AdFunctionBinder(Context context) {
        this.context = context;
    }
}
