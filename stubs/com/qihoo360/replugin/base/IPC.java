/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: it
 * knows which process it runs in (from /proc/self/cmdline) and sends "to all processes" as a local
 * broadcast of this process, the only one it can reach.
 */
package com.qihoo360.replugin.base;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.IOException;

public class IPC {

    /** The process name as the kernel shows it, up to its first NUL. */
    public static String getCurrentProcessName() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            while (end < len && buf[end] != 0) {
                end++;
            }
            if (end > 0) {
                return new String(buf, 0, end);
            }
        } catch (IOException ignored) {
        }
        return ActivityThread.currentProcessName();
    }

    /** The UI process is the one named exactly as the package. */
    public static boolean isUIProcess() {
        return ActivityThread.currentApplication().getPackageName().equals(getCurrentProcessName());
    }

    /** This host declares no process of its own for persistent work, so the UI process holds it. */
    public static boolean isPersistentProcess() {
        return isUIProcess();
    }

    public static void sendLocalBroadcast2All(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
