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
 * The icons of the added apps' copies: the icon the user picked for a copy (an image among the
 * app's assets, by its path, as disguise_icons/...) or, with none, the icon of the app on the device.
 */
public class PluginUserRegistry {
    private static final PluginUserRegistry instance = new PluginUserRegistry();

    public static PluginUserRegistry getInstance() {
        return instance;
    }

    /** Null when no icon is named and the app is not on the device. */
    public Drawable getIcon(Context context, String packageName, String iconPath) {
        if (!TextUtils.isEmpty(iconPath)) {
            try (InputStream in = context.getAssets().open(iconPath)) {
                return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // no such picture: the app's own icon
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void loadIcon(ImageView view, String packageName, String iconPath) {
        view.setImageDrawable(getIcon(view.getContext(), packageName, iconPath));
    }
}
