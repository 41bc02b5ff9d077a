package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The icon a copy shows: a disguise icon from the app's assets (disguise_icons/...), or the app's
 * own icon when none is named.
 */
public class PluginUserRegistry {
    private static final PluginUserRegistry instance = new PluginUserRegistry();

    public static PluginUserRegistry getInstance() {
        return instance;
    }

    /** Null when no icon is named and the app is not on the device. */
    public Drawable getIcon(Context context, String packageName, String iconName) {
        if (!TextUtils.isEmpty(iconName)) {
            try (InputStream in = context.getAssets().open(iconName)) {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // An icon that is not in the assets falls back to the app's own.
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void loadIcon(ImageView view, String packageName, String iconName) {
        view.setImageDrawable(getIcon(view.getContext(), packageName, iconName));
    }
}
