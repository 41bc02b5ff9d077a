package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * The icons of the added apps' copies: the icon the user picked for a copy (an image among the
 * app's assets, by its path) or, with none, the icon of the app on the device.
 */
public class PluginUserRegistry {
    private static final PluginUserRegistry instance = new PluginUserRegistry();

    public static PluginUserRegistry getInstance() {
        return instance;
    }

    public void loadIcon(ImageView view, String packageName, String iconPath) {
        Context context = view.getContext();
        if (!TextUtils.isEmpty(iconPath)) {
            try (InputStream in = context.getAssets().open(iconPath)) {
                view.setImageBitmap(BitmapFactory.decodeStream(in));
                return;
            } catch (Exception e) {
                // no such picture: the app's own icon
            }
        }
        try {
            view.setImageDrawable(context.getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            view.setImageDrawable(null);
        }
    }
}
