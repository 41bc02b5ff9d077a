package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * The permission guide's settings, set once by AuthGuide's constructor: the app's context, package
 * and label, the debug flag and log tag, the collaborators handed in (or their defaults), and the
 * floating tip that the ROM guides show over a settings page they open.
 */
public class GuideConfig {
    public static String logTag = "AuthGuide";
    public static boolean debug;
    public static Context context;
    public static String packageName;
    public static String appLabel;
    /** Request activities are started with context.startActivity instead of the plug-in host. */
    public static boolean directStart;
    /** True on the first start after the guide's stored version was below the current one. */
    public static boolean newVersion;
    /** The guide for the ROMs whose handler asks it (RomAuthGuide): while off, that ROM is not adapted. */
    public static boolean guideOn = true;
    public static AuthGuide.PrefsProvider prefsProvider;
    public static AuthGuide.BroadcastDispatcher broadcastDispatcher;
    public static AuthGuide.AuthResultListener resultListener;
    public static AuthGuide.AuthDataSource dataSource;
    public static FloatTip floatTip = new FloatTip();

    /** Tells the user what to switch on, over the settings page just opened. */
    public static class FloatTip {
        /**
         * tipName names a string resource, formatted with the app's label; a name without a string
         * shows nothing.
         */
        public void show(int type, int sceneId, String tipName) {
            int id = context.getResources().getIdentifier(tipName, "string", context.getPackageName());
            SceneIdUtils.log(logTag, "float tip " + type + " scene " + sceneId + " " + tipName);
            if (id != 0) {
                Toast.makeText(context, String.format(context.getString(id), appLabel), Toast.LENGTH_LONG).show();
            }
        }
    }
}
