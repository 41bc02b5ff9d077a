package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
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
import java.lang.reflect.Method;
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
import org.robolectric.android.controller.ActivityController;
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
 * (id names; a disabled one can't be clicked) or --click-text (the text they show: a list item, a menu
 * item, a dialog's button), calls what a web page's link calls with --page-call NAME.METHOD,
 * types into fields given with --type id=text, and prints what the screen shows. An activity that
 * the app starts in its own process opens on top, and its result goes back when it finishes; a
 * service it starts there is created and started, and the notifications posted are printed. A PNG
 * of the window goes to --png (target/screen.png by default). Before the activity, in the main
 * process, it can play what happens to the app from outside, in the order given: --agree (the
 * consent dialog shown and agreed to), --wait MINUTES (time passes), --update-dir DIR (the local
 * folder the update stand-in serves from then on), --broadcast ACTION (the system sends a
 * broadcast), --system-property KEY=VALUE and --build FIELD=VALUE (the device's ROM sets them),
 * --install-apk FILE (an app put on the device), --device-app PACKAGE (an app put on the device
 * that takes a text share), --clone PACKAGE:USER (the user makes a copy of that app for that user).
 * Among the clicks, --click-tag TAG clicks the view with that tag, --tap-shortcut LABEL taps the
 * home screen's pinned shortcut with that label, and --relaunch closes the app's screens and opens
 * its launcher again; the home screen's shortcuts are printed at the end.
 * --consent-stored starts the app with consent already stored, as a previous run that agreed left
 * it. --share-to PACKAGE starts the activity with the share that a clone hands over to that app
 * (GangplankActivity); --open-with with the open-with request that a clone of user 0 makes for a
 * text (com.qihoo.view.ChooserActivity).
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
                case "--click-text": steps.add("click-text:" + args[++i]); break;
                case "--click-tag": steps.add("click-tag:" + args[++i]); break;
                case "--tap-shortcut": steps.add("shortcut:" + args[++i]); break;
                case "--relaunch": steps.add("relaunch:"); break;
                case "--page-call": steps.add("page-call:" + args[++i]); break;
                case "--install-apk": appSteps.add("install-apk:" + args[++i]); break;
                case "--agree": appSteps.add("agree:"); break;
                case "--wait": appSteps.add("wait:" + args[++i]); break;
                case "--broadcast": appSteps.add("broadcast:" + args[++i]); break;
                case "--consent-stored": consentStored = true; break;
                case "--update-dir": appSteps.add("update-dir:" + args[++i]); break;
                case "--system-property": appSteps.add("property:" + args[++i]); break;
                case "--build": appSteps.add("build:" + args[++i]); break;
                case "--share-to": sharedTo = args[++i]; break;
                case "--open-with": openWith = true; break;
                case "--device-app": appSteps.add("device-app:" + args[++i]); break;
                case "--clone": appSteps.add("clone:" + args[++i]); break;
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
            // a call made as the clone's framework code makes it, through the service cache: the user
            // hook answers with the clone's own users
            android.os.IUserManager users = android.os.IUserManager.Stub.asInterface(android.os.ServiceManager.getService(Context.USER_SERVICE));
            System.out.println("== the clone asks for its users: " + users.getUsers(true, true, true));
        } else if (ProcessUtils.isMainProcess()) {
            System.out.println("== branch: main process");
            // The core process runs beside this one: its provider (and the engine's server behind
            // it) is up, made on that process's main thread, before the app calls it.
            Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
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

    private static void runAppStep(Application app, String step) throws Exception {
        String value = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("agree:")) {
            System.out.println("== consent dialog shown, agree clicked");
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            PrivacyDialog dialog = new PrivacyDialog(host, null);
            dialog.show();
            shadowOf(Looper.getMainLooper()).idle();
            printTexts(dialog.getWindow().getDecorView(), "  ");
            dialog.findViewById(app.getResources().getIdentifier("agreeTv", "id", app.getPackageName())).performClick();
        } else if (step.startsWith("install-apk:")) {
            installApk(app, value);
        } else if (step.startsWith("device-app:")) {
            installShareApp(app, value);
        } else if (step.startsWith("clone:")) {
            String[] pu = value.split(":");
            System.out.println("== the user copies " + pu[0] + " for user " + pu[1] + ": "
                    + PluginPackageManager.getInstance().installPackage(pu[0], Integer.parseInt(pu[1])));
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
        Activity activity = open(intent);
        follow(app);
        for (String step : steps) {
            activity = screens.get(screens.size() - 1);
            String value = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("page-call:")) {
                pageCall(activity, value);
            } else if (step.startsWith("click-text:")) {
                View view = findText(activity, value);
                if (view == null) {
                    System.out.println("== no text " + value);
                } else {
                    System.out.println("== click \"" + value + "\"");
                    if (view.getParent() instanceof AdapterView) {
                        // a row of a list: the list takes the tap on that item
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                }
            } else if (step.startsWith("click-tag:")) {
                View view = activity.getWindow().getDecorView().findViewWithTag(value);
                System.out.println(view == null ? "== no view tagged " + value : "== click the view tagged " + value);
                if (view != null) {
                    view.performClick();
                }
            } else if (step.startsWith("relaunch:")) {
                // the user closes the app's screens and taps its icon on the home screen
                System.out.println("== screens closed; the app's icon tapped");
                while (!controllers.isEmpty()) {
                    controllers.remove(controllers.size() - 1).pause().stop().destroy();
                    screens.remove(screens.size() - 1);
                    screenIntents.remove(screenIntents.size() - 1);
                }
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            } else if (step.startsWith("shortcut:")) {
                // the home screen: the user taps the pinned shortcut showing that label
                Intent shortcut = null;
                for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
                    if (value.contentEquals(info.getShortLabel())) {
                        shortcut = info.getIntent();
                    }
                }
                System.out.println(shortcut == null ? "== no shortcut " + value : "== home screen: shortcut \"" + value + "\" tapped");
                if (shortcut != null) {
                    open(shortcut);
                }
            } else {
                String[] kv = value.split("=", 2);
                int id = app.getResources().getIdentifier(kv[0], "id", app.getPackageName());
                Dialog dialog = ShadowDialog.getLatestDialog();
                View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
                if (view == null) {
                    view = activity.findViewById(id);
                }
                if (view == null) {
                    System.out.println("== no view " + kv[0]);
                } else if (step.startsWith("click:") && !view.isEnabled()) {
                    System.out.println("== " + kv[0] + " is disabled: nothing happens");
                } else if (step.startsWith("click:")) {
                    view.performClick();
                } else {
                    ((EditText) view).setText(kv.length > 1 ? kv[1] : "");
                }
            }
            follow(app);
        }
        settle();
        activity = screens.get(screens.size() - 1);
        System.out.println("== activity " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        for (Notification posted : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("== notification" + ((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : "") + ": "
                    + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (ShortcutInfo info : app.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            System.out.println("== home screen shortcut " + info.getId() + ": " + info.getShortLabel() + " -> " + info.getIntent().toUri(0));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup:");
            printTexts(popup.getContentView(), "  ");
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== next activity: " + (next == null ? "none" : next.getComponent() != null ? next.getComponent() : next.toUri(0)));
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                // The dialog's window over the screen, centred as the window manager places it.
                View window = dialog.getWindow().getDecorView();
                canvas.drawColor(0x66000000);
                canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            if (popup != null && popup.isShowing()) {
                // The popup's window at the bottom of the screen, where the app shows it.
                View window = popup.getContentView().getRootView();
                canvas.translate(0, root.getHeight() - window.getHeight());
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen saved to " + png);
        }
    }

    /** The app's screens, the last one on top, and the intents that started them. */
    private final List<Activity> screens = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<Intent> screenIntents = new ArrayList<>();

    /** Opens the activity on top; the one under it is paused and stopped. */
    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        screens.add(controller.get());
        screenIntents.add(intent);
        return controller.get();
    }

    /**
     * Plays Android's part after an action: the app's work settles; an activity it started in its
     * own process opens on top; one started in another process (a stub of a plug-in process) is
     * reported with what it carries; a screen that finished goes, and its result reaches the
     * screen under it.
     */
    private void follow(Application app) throws Exception {
        for (int round = 0; round < 10; round++) {
            settle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(app, service);
                continue;
            }
            Activity top = screens.get(screens.size() - 1);
            Intent started = shadowOf(top).peekNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && app.getPackageName().equals(started.getComponent().getPackageName())) {
                shadowOf(top).getNextStartedActivity();
                ActivityInfo info = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
                if (info.processName.equals(app.getPackageName())) {
                    System.out.println("== started " + started.getComponent().getClassName());
                    open(started);
                } else {
                    ActivityInfo target = started.getParcelableExtra("target_info");
                    System.out.println("== started in " + info.processName + ": " + started.getComponent().getClassName()
                            + (target == null ? "" : "; clone activity " + target.packageName + "/" + target.name
                            + ", user " + started.getIntExtra("userId", -1)));
                }
                continue;
            }
            if (top.isFinishing() && screens.size() > 1) {
                screens.remove(screens.size() - 1);
                controllers.remove(controllers.size() - 1).pause().stop().destroy();
                Intent startedBy = screenIntents.remove(screenIntents.size() - 1);
                Activity caller = screens.get(screens.size() - 1);
                System.out.println("== " + top.getClass().getSimpleName() + " finished; back to " + caller.getClass().getSimpleName());
                ActivityController<? extends Activity> callerController = controllers.get(controllers.size() - 1);
                callerController.restart();
                shadowOf(caller).receiveResult(startedBy, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                callerController.resume();
                continue;
            }
            return;
        }
    }

    /** The app's services that Android created and started in this process. */
    private final List<Service> services = new ArrayList<>();

    /** A service the app starts: one of its own process is created and started, as Android would. */
    private void startService(Application app, Intent intent) throws Exception {
        ServiceInfo info = intent.getComponent() == null ? null : app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
        if (info == null || !info.processName.equals(app.getPackageName())) {
            System.out.println("== service started in another process: " + (info == null ? intent : info.processName + " " + info.name));
            return;
        }
        System.out.println("== started service " + info.name);
        @SuppressWarnings("unchecked")
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
        services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
    }

    /** The view showing that text (in the dialog, the popup or the screen, in that order), or its clickable parent. */
    private static View findText(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View found = null;
        if (dialog != null && dialog.isShowing()) {
            found = findText(dialog.getWindow().getDecorView(), text);
        }
        if (found == null && popup != null && popup.isShowing()) {
            found = findText(popup.getContentView(), text);
        }
        if (found == null) {
            found = findText(activity.getWindow().getDecorView(), text);
        }
        while (found != null && !found.isClickable() && found.getParent() instanceof View && !(found.getParent() instanceof AdapterView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Puts an app on the device as a user installs it: the APK file's package, with its label and
     * its launcher activity, in the package manager.
     */
    private static void installApk(Application app, String path) {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            System.out.println("== not an APK: " + path);
            return;
        }
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        shadowOf(pm).installPackage(info);
        if (info.activities != null && info.activities.length > 0) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = info.activities[0];
            shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(info.packageName), launcher);
        }
        System.out.println("== installed on the device: " + info.packageName + " (" + info.applicationInfo.loadLabel(pm)
                + "), launchable: " + (pm.getLaunchIntentForPackage(info.packageName) != null));
    }

    /** An app put on the device (its APK built by aapt) whose main activity takes a text share. */
    private static void installShareApp(Application app, String packageName) throws Exception {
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
        System.out.println("== installed on the device: " + packageName + ", taking a text share");
    }

    /**
     * What a web page's script does when the user taps its link: it calls the method of the page's
     * script interface (NAME.METHOD, one the app gave the WebView), as the WebView's engine would.
     */
    private static void pageCall(Activity activity, String call) throws Exception {
        WebView page = findWebView(activity.getWindow().getDecorView());
        Object bridge = page == null ? null : shadowOf(page).getJavascriptInterface(call.substring(0, call.indexOf('.')));
        Method method = bridge == null ? null : bridge.getClass().getMethod(call.substring(call.indexOf('.') + 1));
        if (method == null || !method.isAnnotationPresent(JavascriptInterface.class)) {
            System.out.println("== the page has no script call " + call);
            return;
        }
        System.out.println("== the page calls " + call + "()");
        method.invoke(bridge);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println(indent + id + ": page " + shadowOf((WebView) view).getLastLoadedUrl());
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
