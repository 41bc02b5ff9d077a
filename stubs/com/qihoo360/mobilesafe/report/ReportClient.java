/*
 * Stand-in for the maker's stats and report services (this class, PluginInfoReportUtil,
 * com.qihoo.sdk.report QHStatAgent / QHConfig / ReportServerAddress, com.qihoo360.qhlib.QdasLibConfig,
 * com.qihoo360.ld.sdk.LDSdk, com.qihoo360.ldlib.LDlibConfig and the MSReporter callback), which no
 * registry serves. They are outside services: this stand-in sends nothing. Each event it is given is
 * appended as one line to a local log file, <filesDir>/report_events.log:
 * "<time millis> <process> <event>[ <params>]", and shown in the log (tag "ReportClient").
 */
package com.qihoo360.mobilesafe.report;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ReportClient {
    public static final String LOG_FILE = "report_events.log";

    public static void initContext(Context context) {
        log("initContext", null);
    }

    public static void countReport(String key) {
        log(key, null);
    }

    public static void countReport(String key, Map<String, ?> params) {
        log(key, params);
    }

    /** Appends one event line to the log file; the other report stand-ins write through here. */
    public static void log(String event, Map<?, ?> params) {
        // The framework is asked outside the lock: a call that waits on it must hold no lock of ours.
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return;
        }
        StringBuilder line = new StringBuilder().append(System.currentTimeMillis()).append(' ')
                .append(ActivityThread.currentProcessName()).append(' ').append(event);
        if (params != null) {
            line.append(' ').append(new TreeMap<>(params));
        }
        Log.i("ReportClient", line.toString());
        File dir;
        try {
            dir = context.getFilesDir();
        } catch (RuntimeException e) {
            // The application has gone with its data directory (a late background report): nothing to write to.
            return;
        }
        append(new File(dir, LOG_FILE), line.append('\n').toString());
    }

    private static synchronized void append(File file, String line) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line);
        } catch (IOException ignored) {
        }
    }
}
