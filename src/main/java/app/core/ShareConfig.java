package app.core;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The feature configuration (feature_config.json in the files dir, which the upgrade brings), as last
 * loaded; empty until there is a file.
 */
public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();
    public volatile JSONObject config = new JSONObject();

    public static ShareConfig getInstance() {
        return instance;
    }

    public void reload() {
        File file = new File(SdkManager.application.getFilesDir(), "feature_config.json");
        if (!file.isFile()) {
            return;
        }
        try {
            config = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("ShareConfig", "bad feature_config.json", e);
        }
    }
}
