package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo360.pref.PrefHelper;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.bridge.JumpBridge;
import com.valtarel.fenshen.ui.disguise.DeviceDisguiseActivity;
import com.valtarel.fenshen.ui.disguise.IconDisguiseDetailActivity;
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
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The copies' disguise and their home-screen shortcuts: a new name and icon stored and shown, an
 * empty name refused, the members' icons refused while unpaid, a shortcut pinned that opens its copy,
 * and the shortcut guide of a ROM whose launcher keeps a shortcut permission.
 */
@RunWith(RobolectricTestRunner.class)
public class DisguiseTest {
    static final String NOTES = MainScreenTest.NOTES;

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainScreenSupport.startEngine();
        MainScreenSupport.installOnDevice(app, NOTES, "Notes");
        MainScreenTest.consentStored();
    }

    @After
    public void stopBackgroundWork() throws Exception {
        MainScreenSupport.stopEngine();
        StartupSupport.stopBackgroundWork();
    }

    static TextView rowName(DeviceDisguiseActivity list) {
        return list.listView.getChildAt(0).findViewById(R.id.disguise_item_name);
    }

    static IconDisguiseDetailActivity openDetail(ActivityController<DeviceDisguiseActivity> list) {
        list.get().listView.getChildAt(0).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IconDisguiseDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aNameAndIconPickedAreStoredAnsweredWith2000AndShownInTheListsAndOnTheMainTile() {
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        ActivityController<DeviceDisguiseActivity> list = Robolectric.buildActivity(DeviceDisguiseActivity.class).setup();
        assertEquals("Notes", rowName(list.get()).getText().toString());

        IconDisguiseDetailActivity detail = openDetail(list);
        detail.inputEditText.setText("Memo");
        detail.getWindow().getDecorView().findViewWithTag("iv_icon_disguise_3").performClick();
        detail.confirmButton.performClick();
        assertTrue(detail.isFinishing());
        assertEquals(2000, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("is_update_list", false));
        AppEntry entry = DockerPluginManager.getInstance().getPlugins(app).get(0);
        assertEquals("Memo", entry.label);
        assertEquals("disguise_icons/icon_disguise_3.png", entry.iconName);

        Intent detailIntent = detail.getIntent();
        shadowOf(list.get()).receiveResult(detailIntent, 2000, shadowOf(detail).getResultIntent());
        assertEquals("Memo", rowName(list.get()).getText().toString());

        // The main list, opened again, shows the copy under its new name and icon.
        list.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenTest.await(() -> MainScreenTest.tiles(main).contains("Memo"));
        ImageView icon = MainScreenTest.tile(main, "Memo").findViewById(R.id.tile_icon);
        Bitmap bitmap = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        assertEquals(0xFF43A047, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingStored() {
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        ActivityController<DeviceDisguiseActivity> list = Robolectric.buildActivity(DeviceDisguiseActivity.class).setup();
        IconDisguiseDetailActivity detail = openDetail(list);
        detail.inputEditText.setText("   ");
        assertTrue(detail.confirmButton.isEnabled());
        detail.confirmButton.performClick();
        assertEquals(app.getString(R.string.disguise_text_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals("Notes", DockerPluginManager.getInstance().getPlugins(app).get(0).label);
    }

    @Test
    public void theMembersIconsAreRefusedWhileUnpaid() {
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        ActivityController<DeviceDisguiseActivity> list = Robolectric.buildActivity(DeviceDisguiseActivity.class).setup();
        IconDisguiseDetailActivity detail = openDetail(list);
        detail.getWindow().getDecorView().findViewWithTag("iv_icon_disguise_8").performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof VipPromptDialog);
        assertTrue(prompt.isShowing());
        assertNull(detail.iconName);
        assertFalse(detail.confirmButton.isEnabled());

        // A membership that has run out (status 3) is offered its renewal instead.
        PrefHelper.setInt("mem_status", 3);
        detail.getWindow().getDecorView().findViewWithTag("iv_icon_disguise_11").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PopupDialog);
        assertNull(detail.iconName);

        // The other icons need no membership.
        detail.getWindow().getDecorView().findViewWithTag("iv_icon_disguise_7").performClick();
        assertEquals("disguise_icons/icon_disguise_7.png", detail.iconName);
        assertTrue(detail.confirmButton.isEnabled());
    }

    @Test
    public void aShortcutIsPinnedForTheCopyItOpensThatCopyForItsUserAndARenameUpdatesIt() {
        PluginPackageManager.getInstance().installPackage(NOTES, 3);
        ActivityController<DeviceDisguiseActivity> list = Robolectric.buildActivity(DeviceDisguiseActivity.class).setup();
        list.get().listView.getChildAt(0).findViewById(R.id.disguise_item_shortcut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> pinned = shortcuts.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(NOTES + ":3", pinned.get(0).getId());
        assertEquals("Notes", pinned.get(0).getShortLabel().toString());
        // The launcher's answer to the pin request.
        assertEquals(app.getString(R.string.shortcut_added, "Notes"), ShadowToast.getTextOfLatestToast());

        // Tapped on the home screen: the copy of user 3 starts through its launch screen.
        JumpBridge bridge = Robolectric.buildActivity(JumpBridge.class, pinned.get(0).getIntent()).setup().get();
        assertTrue(bridge.isFinishing());
        Intent launch = shadowOf(bridge).getNextStartedActivity();
        assertEquals(PluginAppLaunchActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(PluginAppLaunchActivity.class, launch).setup();
        MainScreenTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NOTES, ((android.content.pm.ActivityInfo) started.getParcelableExtra("target_info")).packageName);
        assertEquals(3, started.getIntExtra("userId", -1));

        // A new name given to the copy goes to its shortcut.
        IconDisguiseDetailActivity detail = openDetail(list);
        detail.inputEditText.setText("Memo");
        detail.confirmButton.performClick();
        assertEquals("Memo", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString());

        // An app without a copy gets no shortcut.
        new ShortcutCreator(list.get()).createShortcut("com.example.none", "None", null, 1, false, "com.example.none:0");
        assertEquals(app.getString(R.string.shortcut_unsupported, "None"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
    }

    @Test
    public void onColorOsThePinIsFollowedByTheShortcutGuideWhichOpensTheLaunchersShortcutSettings() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "oppo");
        ShadowSystemProperties.override("ro.product.brand", "oppo");
        ShadowSystemProperties.override("ro.build.version.opporom", "V5.0");
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        ActivityController<DeviceDisguiseActivity> list = Robolectric.buildActivity(DeviceDisguiseActivity.class).setup();
        list.get().listView.getChildAt(0).findViewById(R.id.disguise_item_shortcut).performClick();
        assertEquals(1, app.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof PermissionGuideDialog);
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.guide_dialog_button).performClick();
        ComponentName settings = new ComponentName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");
        assertEquals(settings, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
