package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.qihoo360.mobilesafe.api.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The guide dialogs of PermissionGuideManager over AuthGuide, and AuthGuide's ROM handlers picked
 * by RomConfigFactory from what Robolectric's Build and package manager show.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PermissionGuideManager.instance = null;
    }

    private void addSettingsPage(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void setDateShown(String date) {
        Pref.getDefaultSharedPreferences().edit().putString("auth_guide_last_date_24", date).commit();
    }

    @Test
    public void usageAccessGuideShowsOnceADayAtMostThreeTimesAndOpensTheSettingsPage() {
        addSettingsPage(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        PermissionGuideManager manager = PermissionGuideManager.getInstance();
        assertEquals(2, manager.getAuthStatus(24));

        Dialog first = manager.createDialog(app, 24, true, true, false);
        assertNotNull(first);
        assertTrue(first.isShowing());
        assertNull("twice on one day", manager.createDialog(app, 24, true, true, false));
        setDateShown("2000-01-01");
        assertNotNull("the next day", manager.createDialog(app, 24, true, true, false));
        setDateShown("2000-01-02");
        assertNotNull(manager.createDialog(app, 24, true, true, false));
        setDateShown("2000-01-03");
        assertNull("a fourth time", manager.createDialog(app, 24, true, true, false));
        assertEquals(3, Pref.getDefaultSharedPreferences().getInt("auth_guide_times_24", 0));

        // Closing the dialog records the guide: the usage access page opens and the notice is posted.
        first.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, opened.getAction());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void samsungIsDetectedFromBuildAndItsAppDetailsPageOpensForNotifications() {
        ShadowBuild.setManufacturer("samsung");
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.versionName = "8.0.0";
        shadowOf(app.getPackageManager()).installPackage(settings);

        AuthGuide guide = new AuthGuide(app, false, null, null, null, null);
        assertTrue(AuthGuide.romConfig instanceof SamsungRom);
        assertTrue(guide.isRomAdapted());
        assertTrue(guide.startAuthGuide(28));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.settings.applications.InstalledAppDetails", opened.getComponent().getClassName());
        assertEquals(app.getPackageName(), opened.getStringExtra("package"));
        // A scene the ROM marks unsupported opens nothing.
        assertFalse(guide.startAuthGuide(12));
    }

    @Test
    public void colorOsIsDetectedFromSystemPropertiesAndItsPowerPageOpensForBackgroundRunning() {
        ShadowSystemProperties.override("ro.product.brand", "oppo");
        ShadowSystemProperties.override("ro.build.version.opporom", "V5.0");

        AuthGuide guide = new AuthGuide(app, false, null, null, null, null);
        assertTrue(AuthGuide.romConfig instanceof OppoRomAuth);
        assertTrue(guide.isRomAdapted());
        assertTrue(guide.startAuthGuide(12));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.coloros.powermanager.fuelgaue.PowerConsumptionActivity", opened.getComponent().getClassName());
    }

    @Test
    public void unknownRomIsNotAdaptedAndGetsNoGuide() {
        AuthGuide guide = new AuthGuide(app, false, null, null, null, null);
        assertTrue(AuthGuide.romConfig instanceof RomPermissionChecker);
        assertFalse(guide.isRomAdapted());
        assertNull(PermissionGuideManager.getInstance().createDialog(app, 24, true, true, false));
    }
}
