package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.core.PrivacyDialog;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.dralerio.droidplugin.DockerEnvironment;
import com.dralerio.droidplugin.hook.newsolution.BinderHook;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's start runner (not a test): Robolectric plays Android. It creates the Application that
 * the manifest names in the process that build/start named, then, in the main process, the
 * activity given with --activity (the launcher by default); it clicks the views given with --click
 * (id names), types into fields given with --type id=text, and prints what the screen shows. A PNG
 * of the window goes to --png (target/screen.png by default). Before the activity, in the main
 * process, it can play what happens to the app from outside, in the order given: --agree (the
 * consent dialog shown and agreed to), --wait MINUTES (time passes), --update-dir DIR (the local
 * folder the update stand-in serves from then on), --broadcast ACTION (the system sends a
 * broadcast), --system-property KEY=VALUE and --build FIELD=VALUE (the device's ROM sets them). --consent-stored starts the app with consent already stored, as a previous run that
 * agreed left it. --share-to PACKAGE starts the activity with the share that a clone hands over to
 * that app (GangplankActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    static String activityName;
    static String png = "target/screen.png";
    static final List<String> steps = new ArrayList<>();
    static final List<String> appSteps = new ArrayList<>();
    static boolean consentStored;
    static String sharedTo;

    public static void main(String[] args) {
        parse(args);
        // Robolectric loads this class again in its sandbox, so the options travel as a property.
        System.setProperty("launcher.args", String.join("\u0000", args));
        Result result = new JUnitCore().run(Request.method(Launcher.class, consentStored ? "startConsentStored" : "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void parse(String[] args) {
        steps.clear();
        appSteps.clear();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--activity": activityName = args[++i]; break;
                case "--png": png = args[++i]; break;
                case "--click": steps.add("click:" + args[++i]); break;
                case "--type": steps.add("type:" + args[++i]); break;
                case "--agree": appSteps.add("agree:"); break;
                case "--wait": appSteps.add("wait:" + args[++i]); break;
                case "--broadcast": appSteps.add("broadcast:" + args[++i]); break;
                case "--consent-stored": consentStored = true; break;
                case "--update-dir": appSteps.add("update-dir:" + args[++i]); break;
                case "--system-property": appSteps.add("property:" + args[++i]); break;
                case "--build": appSteps.add("build:" + args[++i]); break;
                case "--share-to": sharedTo = args[++i]; break;
                case "": break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    /** The app as a previous run that agreed left it: consent and the bylaw safe mode off, stored. */
    public static class ConsentStoredApplication extends PluginApplication {
        @Override
        protected void attachBaseContext(Context base) {
            base.getSharedPreferences(base.getPackageName() + "_preferences", MODE_PRIVATE).edit()
                    .putBoolean("key_agreement", true).commit();
            base.getSharedPreferences("bylaw_sp", MODE_PRIVATE).edit().putBoolean("is_safe_mode", false).commit();
            super.attachBaseContext(base);
        }
    }

    @Test
    @Config(application = ConsentStoredApplication.class)
    public void startConsentStored() throws Exception {
        start();
    }

    @Test
    public void start() throws Exception {
        parse(System.getProperty("launcher.args", "").split("\u0000"));
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== process " + ProcessUtils.processName + " (" + app.getClass().getName() + ")");
        if (ProcessUtils.isCoreServiceProcess()) {
            Intent started = shadowOf(app).getNextStartedService();
            System.out.println("== branch: core process; started service: " + (started == null ? "none" : started.getComponent()));
            if (started != null) {
                CoreService service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1).get();
                IBinder binder = service.onBind(started);
                System.out.println("== CoreService running; onBind gives " + binder);
            }
        } else if (ProcessUtils.isPluginProcess()) {
            System.out.println("== branch: plug-in process " + DockerClient.getProcessName()
                    + "; user id " + DockerClient.getDefaultUserId()
                    + "; application " + DockerClient.getInstance().getApplication());
            System.out.println("== hooks installed: " + DockerEnvironment.getInstance().getInstalledHooks().size());
            for (Map.Entry<String, BinderHook> hook : DockerEnvironment.getInstance().getInstalledHooks().entrySet()) {
                System.out.println("  " + hook.getKey() + " -> " + hook.getValue().getClass().getSimpleName());
            }
        } else if (ProcessUtils.isMainProcess()) {
            System.out.println("== branch: main process");
            settle();
            for (String step : appSteps) {
                runAppStep(app, step);
            }
            startActivity(app);
        } else {
            System.out.println("== branch: other process");
        }
    }

    /** Lets the app's background work (its daemon thread, the update stand-in's thread) finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void runAppStep(Application app, String step) throws InterruptedException {
        String value = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("agree:")) {
            System.out.println("== consent dialog shown, agree clicked");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PrivacyDialog dialog = new PrivacyDialog(host, null);
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            printTexts(dialog.getWindow().getDecorView(), "  ");
            dialog.findViewById(app.getResources().getIdentifier("agreeTv", "id", app.getPackageName())).performClick();
        } else if (step.startsWith("update-dir:")) {
            System.out.println("== the update folder is " + value);
            System.setProperty("fenshen.update.dir", value);
        } else if (step.startsWith("property:")) {
            // the device's own settings, as a phone maker's ROM sets them (ro.build.version.opporom, ...)
            System.out.println("== system property " + value);
            ShadowSystemProperties.override(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
        } else if (step.startsWith("build:")) {
            System.out.println("== Build." + value);
            ReflectionHelpers.setStaticField(android.os.Build.class, value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
        } else if (step.startsWith("wait:")) {
            System.out.println("== " + value + " minutes pass");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Long.parseLong(value)));
        } else {
            System.out.println("== broadcast " + value);
            app.sendBroadcast(new Intent(value));
        }
        settle();
    }

    private void startActivity(Application app) throws Exception {
        Intent intent;
        if (activityName != null) {
            intent = new Intent().setClassName(app, activityName);
            if (sharedTo != null) {
                // what a clone of user 0 hands over when it shares a text to that app
                Bundle original = new Bundle();
                original.putParcelable("intent", new Intent(Intent.ACTION_SEND).setPackage(sharedTo)
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared from a clone"));
                original.putInt("requestCode", -1);
                intent.putExtra("is_send", true).putExtra("sender_user_id", 0)
                        .putExtra("sender_real_package_name", "com.example.sender")
                        .putExtra("target_real_package_name", sharedTo).putExtra("original_bundle", original);
            }
        } else {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("== no launcher activity in the manifest");
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        for (String step : steps) {
            String[] kv = step.substring(step.indexOf(':') + 1).split("=", 2);
            View view = activity.findViewById(app.getResources().getIdentifier(kv[0], "id", app.getPackageName()));
            if (view == null) {
                System.out.println("== no view " + kv[0]);
            } else if (step.startsWith("click:")) {
                view.performClick();
            } else {
                ((EditText) view).setText(kv.length > 1 ? kv[1] : "");
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        System.out.println("== activity " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== next activity: " + (next == null ? "none" : next.getComponent() != null ? next.getComponent() : next.toUri(0)));
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to " + png);
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(indent + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
