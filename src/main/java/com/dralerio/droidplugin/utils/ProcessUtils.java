package com.dralerio.droidplugin.utils;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

import app.core.ErrorLogger;
import app.core.IoUtils;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class ProcessUtils {
    public static String processName;

    /**
     * The process name as the kernel shows it: /proc/self/cmdline up to its first NUL.
     */
    public static String readCmdline() {
        String n1 = null;

        FileInputStream in2 = null;
        try {
            in2 = new FileInputStream("/proc/self/cmdline");
            int len;
            byte[] buffer = new byte[256];
            int idx = 0;
            // Reads one byte at a time until the NUL terminator, the end of the stream, or 256
            // bytes.
            while ((len = in2.read()) > 0 && idx < buffer.length) {
                buffer[idx] = (byte) len;
                idx++;
            }
            if (idx > 0) {
                // A name longer than the buffer is cut at 256 bytes.
                n1 = new String(buffer, 0, idx, StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            Log.e("fen.hl0", e + "");
        } finally {
            IoUtils.closeQuietly(in2);
        }
        return n1;
    }

    /**
     * The process name as the framework reports it.
     */
    public static String currentProcessName() {
        String n2 = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Method method = Application.class.getDeclaredMethod(
                    "getProcessName", new Class[0]);
            method.setAccessible(true);
            n2 = (String) method.invoke(null, new Object[0]);
            } else {
                Class<?> c =
                    Class.forName("android.app.ActivityThread");
                Method method = c.getDeclaredMethod("currentProcessName");
                method.setAccessible(true);
                n2 = (String) method.invoke(null);
            }
        } catch (Exception e) {
            ErrorLogger.log("", e, "fen.hl0");
        }
        return n2;
    }

    public static void initProcessName() {
        if (TextUtils.isEmpty(processName)) {
            String n1 = readCmdline();
            String n2 = currentProcessName();
            // 优先使用 cmdline 中的名称，除非反射得到的名称更长
            if (!TextUtils.isEmpty(n1)) {
                if (!TextUtils.isEmpty(n2) && n2.length() > n1.length()) {
                    n1 = n2;
                }
                processName = n1;
            } else {
                processName = n2;
            }
        }
    }

    public static boolean isMainProcess() {
        initProcessName();
        // The main process is named exactly the package name. Other checks match by suffix or
        // substring.
        return PluginApplication.getAppContext().getPackageName().equals(processName);
    }

    public static boolean isCoreServiceProcess() {
        initProcessName();
        return (PluginApplication.getAppContext().getPackageName() + ":CoreService").equals(processName);
    }

    public static boolean isPluginProcess() {
        initProcessName();
        return processName != null && processName.contains(":Plugin");
    }

    public static boolean isServiceProcess() {
        initProcessName();
        return processName != null && (processName.contains(":GuardService") || processName.contains(":loader") || processName.endsWith(":Update") || processName.endsWith(":v5upgrade") || processName.contains(":P0") || processName.contains(":P1") || processName.contains(":P2") || processName.endsWith(":qos"));
    }
}
