package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Where the shortcut guide sends the user: the phone maker (brand, lower case) picks the page,
 * which is taken only when an activity answers it.
 */
public class RomPermissionHelper {
    public static String brand = "";
    public final Context context;

    public RomPermissionHelper(Context context) {
        this.context = context;
        brand = Build.BRAND.toLowerCase();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
