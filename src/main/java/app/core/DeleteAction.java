package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.mobilesafe.report.ReportClient;

/**
 * Deletes a copy of an added app through the engine, off the UI thread, then reloads the list.
 */
public class DeleteAction implements Runnable {
    public final Activity activity;
    public final AppEntry entry;
    public final PluginListFragment fragment;

    public DeleteAction(Activity activity, AppEntry entry, PluginListFragment fragment) {
        this.activity = activity;
        this.entry = entry;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new Thread("PluginDelete") {
            @Override
            public void run() {
                boolean removed = DockerPluginManager.getInstance().uninstallPlugin(activity, entry.name, entry.userId);
                ReportClient.countReport(removed ? "sk_delete_success" : "sk_delete_fail");
                new Handler(Looper.getMainLooper()).post(fragment::loadApkList);
            }
        }.start();
    }
}
