/*
 * Keeps a file-based flag that is set when system dialogs are closed for the home, recent-apps or
 * assist reason. Callers register the shared static receiver with a Context, which catches
 * close-system-dialogs and screen-off broadcasts. When the receiver sees one of those reasons it
 * creates a flag file in the app's files directory. hasHomePressFlag reports whether that file
 * exists, and clearHomePressFlag deletes it. Every method logs its errors instead of throwing.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

import java.io.File;

public class HomePressHelper {
    /**
     * Shared by register and unregister. A non-null value means a receiver is registered, so
     * repeated register calls do nothing until unregister clears it.
     */
    public static HomeKeyReceiver receiver = null;
    private static final String HOME_PRESS_FLAG_FILE = "home_press_flag_file";

    /**
     * 动态注册广播
     */
    public static void registerHomeReceiver(Context c) {
        try {
            if (receiver == null) {
                receiver = new HomeKeyReceiver();
                IntentFilter homeFilter = new IntentFilter();
                // 监测特定关闭action
                homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                // 关闭屏幕
                homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
                c.registerReceiver(receiver, homeFilter);
            }
        } catch (Throwable e) {
            // Registration errors are only logged, so callers never see an exception from this
            // method.
            Log.e("ag0", e.toString());
        }
    }

    /**
     * 注销广播
     */
    public static void unregisterHomeReceiver(Context c) {
        try {
            if (receiver != null) {
                c.unregisterReceiver(receiver);
                // The field is cleared only after unregisterReceiver returns, so a later
                // registerHomeReceiver builds and registers a fresh receiver.
                receiver = null;
            }
        } catch (Throwable e) {
            Log.e("ag0", e.toString());
        }
    }

    /**
     * @return 如果从桌面回来的标志没有被置空则返回true
     */
    public static boolean hasHomePressFlag() {
        try {
            // The flag is simply the presence of a file in the private files directory, so it
            // persists across process restarts until it is cleared.
            File flagFile = new File(PluginApplication.getAppContext().getFilesDir(),
                    HOME_PRESS_FLAG_FILE);
            return flagFile.exists();
        } catch (Exception e) {
            StringHelper.logError("", e, "fen.ag0");
            // Any error while resolving the file is read as "no flag".
            return false;
        }
    }

    /**
     * 清除从桌面回来的标志
     */
    public static void clearHomePressFlag() {
        try {
            File flagFile = new File(PluginApplication.getAppContext().getFilesDir(),
                    HOME_PRESS_FLAG_FILE);
            if (flagFile.exists()) {
                flagFile.delete();
            }
        } catch (Exception e) {
            StringHelper.logError("", e, "fen.ag0");
        }
    }

    /**
     * 创建一个从桌面回来的标志
     */
    public static void createHomePressFlag() {
        try {
            File flagFile = new File(PluginApplication.getAppContext().getFilesDir(),
                    HOME_PRESS_FLAG_FILE);
            if (!flagFile.exists()) {
                // The boolean from createNewFile is ignored. An IOException lands in the catch
                // below and is logged.
                flagFile.createNewFile();
            }
        } catch (Exception e) {
            StringHelper.logError("", e, "fen.ag0");
        }
    }

    /**
     * 广播接收者
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off broadcasts also arrive here but match no branch, so only
            // close-system-dialogs reasons can set the flag.
            String action = intent.getAction();

            // 关闭系统动作
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // The constant is placed first in each equals call, so a missing "reason" extra
                // matches no branch and leaves the flag unset.
                if ("homekey".equals(reason)) {
                    // 按下HOME键
                    createHomePressFlag();
                } else if ("recentapps".equals(reason)) {
                    // 最近任务键
                    createHomePressFlag();
                } else if ("lock".equals(reason)) {
                    // 锁屏键：不处理
                } else if ("assist".equals(reason)) {
                    // 助手键
                    createHomePressFlag();
                }
            }
        }
    }
}
