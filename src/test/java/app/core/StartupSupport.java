package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the start-up tests: consent given through the consent dialog, the events the report stand-in
 * logged, and waiting for the start-up's background work.
 */
public final class StartupSupport {
    private StartupSupport() {
    }

    /** Shows the consent dialog over the screen and returns it. */
    static PrivacyDialog showConsentDialog(Activity activity) {
        PrivacyDialog dialog = new PrivacyDialog(activity, null);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The user agrees in the consent dialog. */
    static void agree() {
        showConsentDialog(Robolectric.buildActivity(Activity.class).setup().get()).findViewById(R.id.agreeTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String read(Context context) {
        File file = new File(context.getFilesDir(), ReportClient.LOG_FILE);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the log holds a line for the event (its name, then the end or its parameters). */
    static boolean has(Context context, String event) {
        for (String line : read(context).split("\n")) {
            if (line.endsWith(" " + event) || line.contains(" " + event + " {")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the start-up's background thread (DaemonHandler), which outlives a test in the same JVM:
     * a task that it still holds would run against the next test's application.
     */
    public static void stopBackgroundWork() {
        synchronized (DaemonHandler.lock) {
            if (DaemonHandler.daemonHandler != null) {
                DaemonHandler.daemonHandler.getLooper().quit();
                DaemonHandler.daemonHandler = null;
            }
        }
    }

    /** Runs the main looper and waits (up to 10 s) for the condition, set by other threads. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
