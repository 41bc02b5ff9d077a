package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.PrivacyDialog;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.dralerio.droidplugin.DockerEnvironment;
import com.dralerio.droidplugin.hook.newsolution.BinderHook;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
 * that app (GangplankActivity); --open-with starts it with the open-with request that a clone of
 * user 0 makes for a text share (com.qihoo.view.ChooserActivity), and --pick TEXT picks that item of
 * the dialog's list. --device-app PACKAGE puts on the device an app that takes a text share, and
 * --clone PACKAGE:USER has the user make a copy of it for that user (the app's core process, whose
 * provider answers in this JVM, installs it).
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
    static boolean openWith;
    static final List<String> deviceApps = new ArrayList<>();
    static final List<String> clones = new ArrayList<>();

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
        deviceApps.clear();
        clones.clear();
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
                case "--open-with": openWith = true; break;
                case "--pick": steps.add("pick:" + args[++i]); break;
                case "--device-app": deviceApps.add(args[++i]); break;
                case "--clone": clones.add(args[++i]); break;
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
            for (String packageName : deviceApps) {
                installDeviceApp(app, packageName);
            }
            if (!clones.isEmpty()) {
                Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
            }
            for (String clone : clones) {
                String[] pu = clone.split(":");
                System.out.println("== copy of " + pu[0] + " made for user " + pu[1] + ": "
                        + PluginPackageManager.getInstance().installPackage(pu[0], Integer.parseInt(pu[1])));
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
            if (openWith) {
                // what the activity hook hands over when a clone of user 0 asks to open a text with another app
                intent.setAction(Intent.ACTION_CHOOSER).putExtra("USER_ID", 0).putExtra(Intent.EXTRA_INTENT,
                        new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared from a clone"));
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
            if (step.startsWith("pick:")) {
                pick(step.substring(5));
                continue;
            }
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
        // the dialog's window when one shows (a list to pick from), else the activity's
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to " + png);
        }
    }

    /** The user taps the item of the shown dialog's list that shows the text. */
    private static void pick(String text) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        System.out.println("== list:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            printTexts(item, "  " + i + " ");
            if (hasText(item, text)) {
                System.out.println("== picked: " + text);
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        System.out.println("== no item " + text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device has an app of that package (its APK built by aapt) whose main activity takes a
     * text share.
     */
    private static void installDeviceApp(Application app, String packageName) throws Exception {
        File dir = Files.createTempDirectory("device-app").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionCode=\"1\" android:versionName=\"1.0\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                + "<application android:label=\"" + packageName + "\"><activity android:name=\".MainActivity\">"
                + "<intent-filter><action android:name=\"android.intent.action.SEND\"/><category android:name=\"android.intent.category.DEFAULT\"/>"
                + "<data android:mimeType=\"text/plain\"/></intent-filter></activity></application></manifest>");
        File apk = new File(dir, "app.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed for " + packageName);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        System.out.println("== device app " + packageName + " installed");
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
