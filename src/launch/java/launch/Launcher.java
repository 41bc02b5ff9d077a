package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.utils.ProcessUtils;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's start runner (not a test): Robolectric plays Android. It creates the Application that
 * the manifest names in the process that build/start named, then, in the main process, the
 * activity given with --activity (the launcher by default); it clicks the views given with --click
 * (id names), types into fields given with --type id=text, and prints what the screen shows. A PNG
 * of the window goes to --png (target/screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    static String activityName;
    static String png = "target/screen.png";
    static final List<String> steps = new ArrayList<>();

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--activity": activityName = args[++i]; break;
                case "--png": png = args[++i]; break;
                case "--click": steps.add("click:" + args[++i]); break;
                case "--type": steps.add("type:" + args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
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
        } else if (ProcessUtils.isMainProcess()) {
            System.out.println("== branch: main process");
            startActivity(app);
        } else {
            System.out.println("== branch: other process");
        }
    }

    private void startActivity(Application app) throws Exception {
        Intent intent;
        if (activityName != null) {
            intent = new Intent().setClassName(app, activityName);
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
        System.out.println("== next activity: " + (next == null ? "none" : next.getComponent()));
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
