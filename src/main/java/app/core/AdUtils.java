package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.qihoo.news.zt.base.ZtError;
import com.qihoo.news.zt.base.m.ZtAdDataModel;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.io.File;
import java.util.HashMap;

/**
 * Ad event reports, the install of a downloaded package, a string extra read safely, and the
 * shortcut creator a list screen is handed.
 */
public class AdUtils {

    public static void reportEvent(String event, String sceneId, ZtAdDataModel data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", sceneId);
        ReportClient.countReport(event, params);
    }

    public static void reportEvent(String event, String sceneId, ZtError error) {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene_id", sceneId);
        params.put("error_code", String.valueOf(error == null ? 0 : error.getErrorCode()));
        params.put("error_msg", error == null ? "" : error.getErrorMsg());
        ReportClient.countReport(event, params);
    }

    /** Opens the system installer on the package file, shared through the app's file provider. */
    public static void installApk(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /** Hands the screen the shortcut creator that puts its copies on the home screen. */
    public static void bind(Activity activity, AppListView view) {
        view.setProgressListener(new ShortcutCreator(activity));
    }

    /** Null when the intent lacks the extra or its extras cannot be read. */
    public static String getStringExtra(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
