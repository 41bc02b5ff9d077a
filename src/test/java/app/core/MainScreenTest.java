package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo360.pref.PrefHelper;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.services.GuardNotificationService;
import com.valtarel.fenshen.ui.apps.AddAppActivity;
import com.valtarel.fenshen.ui.main.MainActivity;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The main screen in the main process, with the engine's core process beside it: consent on the
 * first start, the list of added apps, adding two copies, opening one into a stub, deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String NOTES = "com.example.notes";

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainScreenSupport.startEngine();
        MainScreenSupport.installOnDevice(app, NOTES, "Notes");
    }

    @After
    public void tearDown() throws Exception {
        MainScreenSupport.stopEngine();
        StartupSupport.stopBackgroundWork();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static List<String> tiles(Activity activity) {
        List<String> labels = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.apps_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tile_label)).getText().toString());
        }
        return labels;
    }

    static View tile(Activity activity, String label) {
        RecyclerView grid = activity.findViewById(R.id.apps_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (label.contentEquals(((TextView) child.findViewById(R.id.tile_label)).getText())) {
                return child;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    static void consentStored() {
        PrefHelper.setBoolean("key_agreement", true);
    }

    @Test
    public void firstStartShowsTheConsentDialogOverTheLauncherALaterStartGoesToTheList() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        assertFalse(first.isFinishing());

        // What agreeing and disagreeing do is ConsentTest's; a start after consent shows none.
        ShadowDialog.reset();
        consentStored();
        Activity later = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // ... and starts the app's ongoing notification.
        List<String> started = new ArrayList<>();
        for (Intent service; (service = shadowOf(later).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(GuardNotificationService.class.getName()));
    }

    @Test
    public void listShowsEachCopyTheEngineHolds() {
        consentStored();
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        PluginPackageManager.getInstance().installPackage(NOTES, 3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tiles(activity).contains("Notes 2"));
        // The unpaid account is offered the VIP tile after the copies.
        assertEquals(List.of("Notes", "Notes 2", app.getString(R.string.Conveniently_add_plugins_across_devices)), tiles(activity));
        assertTrue(activity.pages.get(0) instanceof PluginListFragment);
    }

    @Test
    public void addingTwoCopiesInstallsOneForEachOfTwoUsersAndShowsTheirTiles() {
        consentStored();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_add).performClick();
        Intent addIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), addIntent.getComponent().getClassName());
        main.pause().stop();

        AddAppActivity add = Robolectric.buildActivity(AddAppActivity.class, addIntent).setup().get();
        await(() -> {
            for (ListItem item : add.items) {
                if (NOTES.equals(item.packageName)) {
                    return add.listView.getChildCount() > 0;
                }
            }
            return false;
        });
        View row = null;
        for (int i = 0; i < add.listView.getChildCount(); i++) {
            TextView label = add.listView.getChildAt(i).findViewById(R.id.app_label);
            if (label != null && "Notes".contentEquals(label.getText())) {
                row = add.listView.getChildAt(i);
            }
        }
        row.performClick();
        Dialog amount = ShadowDialog.getLatestDialog();
        amount.findViewById(R.id.amount_add).performClick();
        amount.findViewById(R.id.amount_confirm).performClick();
        assertTrue(add.isFinishing());
        assertEquals(2, shadowOf(add).getResultIntent().getIntExtra("count", 0));

        main.restart();
        shadowOf(main.get()).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        main.resume();
        await(() -> tiles(main.get()).contains("Notes 2"));
        assertEquals(List.of(0, 1), DockerPluginManager.getInstance().getUserIds(app, NOTES));
    }

    @Test
    public void openingATileStartsTheCopysLauncherActivityInAStubForItsUser() throws Exception {
        consentStored();
        PluginPackageManager.getInstance().installPackage(NOTES, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tiles(main).contains("Notes"));
        tile(main, "Notes").performClick();
        Intent launch = shadowOf(main).getNextStartedActivity();
        assertEquals(PluginAppLaunchActivity.class.getName(), launch.getComponent().getClassName());

        // The splash plays, then the copy starts (the splash ad has no fill).
        PluginAppLaunchActivity screen = Robolectric.buildActivity(PluginAppLaunchActivity.class, launch).setup().get();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityInfo stub = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
        assertTrue(stub.processName, stub.processName.startsWith(app.getPackageName() + ":Plugin"));
        ActivityInfo target = started.getParcelableExtra("target_info");
        assertEquals(new ComponentName(NOTES, NOTES + ".MainActivity"), new ComponentName(target.packageName, target.name));
        assertEquals(2, started.getIntExtra("userId", -1));
        assertTrue(screen.splashFinished);
        assertFalse(screen.launchPending);
    }

    @Test
    public void deletingACopyFromItsMenuRemovesItAndItsTile() {
        consentStored();
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tiles(main).contains("Notes"));

        main.findViewById(R.id.menu_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tile(main, "Notes").performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof DeleteConfirmDialog);
        confirm.findViewById(R.id.dialog_confirm).performClick();

        await(() -> !tiles(main).contains("Notes"));
        assertTrue(PluginPackageManager.getInstance().getInstalledPackages(0, 0).isEmpty());
    }

    @Test
    public void aBadgeCountThatACopySetsShowsOnItsTile() {
        consentStored();
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> tiles(main).contains("Notes"));
        TextView badge = tile(main, "Notes").findViewById(R.id.tile_badge);
        assertEquals(View.GONE, badge.getVisibility());

        PluginPackageManager.getInstance().updateBadgeCount(NOTES, NOTES, null, 3, 0);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        assertEquals(3, com.qihoo.msdocker.MSBadgeManager.getInstance().queryBadgeCount(NOTES, 0));
    }

    @Test
    public void theAddScreenFilesALabelUnderTheFirstLetterOfItsPinyin() {
        java.util.HashMap<String, ArrayList<ListItem>> index = new java.util.HashMap<>();
        for (String label : new String[]{"微信", "支付宝", "zoo", "3D Maps", "〇号"}) {
            ListItem item = new ListItem();
            item.label = label;
            AppListLoader.addToLetterIndex(index, item);
        }
        assertEquals("微信", index.get("W").get(0).label);
        assertEquals(2, index.get("Z").size());
        assertEquals("3D Maps", index.get("#").get(0).label);
        assertEquals("〇号", index.get("L").get(0).label);
        assertEquals(0, HanziCodes.codeOf('a'));
    }

    @Test
    public void theAddScreenListsGooglePlayServicesThoughItHasNoLauncherActivity() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(gms);
        List<String> listed = new ArrayList<>();
        for (ListItem item : AppListLoader.loadInstalledApps(app).items) {
            listed.add(item.packageName);
        }
        assertTrue(listed.toString(), listed.contains("com.google.android.gms"));
    }

    @Test
    public void anUnpaidAccountIsNoMemberAndIsOfferedTheVipEntry() {
        consentStored();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PluginListFragment list = (PluginListFragment) main.pages.get(0);
        MemberManager members = (MemberManager) MemberManager.getInstance();
        List<String> answers = new ArrayList<>();
        members.fetchPayInfo(new BridgeCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(int code) {
                answers.add("failed " + code);
            }
        });
        assertEquals(1, answers.size());
        assertEquals(2, members.getMemStatus());
        assertFalse(members.isMemStatusAbove3());
        assertFalse(members.isPayAllowed());
        list.updateTipText();
        assertEquals(app.getString(R.string.tip_add_first_2), ((TextView) main.findViewById(R.id.top_tip)).getText().toString());

        // The VIP tile is offered; it opens the pay plug-in's member page, which is not there.
        await(() -> tiles(main).contains(app.getString(R.string.Conveniently_add_plugins_across_devices)));
        tile(main, app.getString(R.string.Conveniently_add_plugins_across_devices)).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(StartupSupport.has(app, "sk_main_vip"));
    }
}
