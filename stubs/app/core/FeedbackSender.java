/*
 * Stand-in for the client of the feedback server (an outside server that can't be had): a small
 * working replacement. Each submission (its type, contact, text and time) is kept as one JSON line
 * in <filesDir>/feedback.log, and the answer is success, handed to the callback on the main thread
 * as the server's answer would be.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedbackSender {
    public static final String FILE = "feedback.log";

    public static void sendFeedback(final int type, final String contact, final String content, final FeedbackCallback callback) {
        final Context context = PluginApplication.getAppContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean stored = false;
                try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), FILE), true)) {
                    JSONObject submission = new JSONObject().put("type", type).put("contact", contact).put("content", content)
                            .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    writer.write(submission + "\n");
                    stored = true;
                    Log.i("FeedbackSender", "feedback stored: " + submission);
                } catch (Exception e) {
                    Log.w("FeedbackSender", "feedback not stored", e);
                }
                final boolean success = stored;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }, "FeedbackSender").start();
    }
}
