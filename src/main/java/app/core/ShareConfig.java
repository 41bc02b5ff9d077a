package app.core;

import android.content.Context;
import android.util.Log;

import com.valtarel.fenshen.R;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The feature configuration (feature_config.json in the files dir, which the upgrade brings), as last
 * loaded; empty until there is a file. Its "contact_text" is what the contact popup copies and its
 * "group_text" the feedback screen's group link; the app's own texts stand until the file gives them.
 */
public class ShareConfig {
    private static final ShareConfig instance = new ShareConfig();
    public volatile JSONObject config = new JSONObject();
    public volatile String text;
    public volatile String groupText;

    private ShareConfig() {
        applyTexts();
    }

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
            applyTexts();
        } catch (Exception e) {
            Log.w("ShareConfig", "bad feature_config.json", e);
        }
    }

    private void applyTexts() {
        Context context = SdkManager.application;
        text = config.optString("contact_text", context != null ? context.getString(R.string.contact_text) : null);
        groupText = config.optString("group_text", context != null ? context.getString(R.string.feedback_group_text) : null);
    }
}
