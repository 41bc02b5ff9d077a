package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

/**
 * Puts an added app's copy on the home screen: the base of ShortcutCreator, handed to the list
 * screens as their ProgressListener. It holds the caller's context and the app's own icon.
 */
public abstract class BaseShortcutCreator implements ProgressListener {
    public final Context mContext;

    public BaseShortcutCreator(Context context) {
        this.mContext = context;
    }

    /** Before API 25 the framework lists no pinned shortcuts, so none is known. */
    @Override
    public boolean hasShortcut(String key) {
        return false;
    }

    /** The icon of the app on the device, null when it is not installed. */
    public static Bitmap loadAppIcon(Context context, String packageName) {
        Drawable icon = PluginUserRegistry.getInstance().getIcon(context, packageName, null);
        return icon == null ? null : BitmapUtils.drawableToBitmap(icon);
    }

    /** The user went on from the shortcut guide to the settings page. */
    public void onGuideConfirmed(boolean suppressGuide) {
        HashMap<String, String> params = new HashMap<>();
        params.put("suppress_guide", String.valueOf(suppressGuide));
        ReportClient.countReport("sk_shortcut_guide_confirm", params);
    }
}
