package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo360.mobilesafe.accounts.a.LoginRegisterActivity;
import com.qihoo360.pref.PrefHelper;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.cleanmemory.CleanMemoryActivity;
import com.valtarel.fenshen.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's Mine tab and the clean-memory screen, with the engine's core process beside
 * the main one.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    static final String NOTES = "com.example.notes";

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainScreenSupport.startEngine();
        MainScreenSupport.installOnDevice(app, NOTES, "Notes");
        PrefHelper.setBoolean("key_agreement", true);
    }

    @After
    public void tearDown() throws Exception {
        MainScreenSupport.stopEngine();
        StartupSupport.stopBackgroundWork();
    }

    MainActivity openMineTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.tabs.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.pages.get(activity.viewPager.getCurrentItem()) instanceof MineFragment);
        return activity;
    }

    @Test
    public void theMineTabOpensCleanMemoryAndMyDevicesNeedAnAccount() {
        MainActivity activity = openMineTab();
        assertEquals(app.getString(R.string.mine_signed_out), ((TextView) activity.findViewById(R.id.mine_account)).getText().toString());
        assertEquals(app.getString(R.string.mine_not_member), ((TextView) activity.findViewById(R.id.mine_member)).getText().toString());

        activity.findViewById(R.id.mine_clean).performClick();
        assertEquals(CleanMemoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.mine_device).performClick();
        assertEquals(app.getString(R.string.mine_device_need_login), ShadowToast.getTextOfLatestToast());
        assertFalse(((MineFragment) activity.pages.get(1)).deviceCheckPending);
    }

    @Test
    public void theVipOfferSendsASignedOutUserToTheLoginPage() {
        MainActivity activity = openMineTab();
        activity.findViewById(R.id.mine_vip).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DeviceItem);
        offer.findViewById(R.id.new_vip_get).performClick();
        assertEquals(app.getString(R.string.member_login_first), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The offer stays up for after the login, which the stand-in never gives.
        assertTrue(offer.isShowing());
        assertFalse(AccountUiManager.getInstance().isLoggedIn());
    }

    @Test
    public void aCleanEndsTheProcessesOfTheCopiesThatRun() throws Exception {
        PluginPackageManager pm = PluginPackageManager.getInstance();
        pm.installPackage(NOTES, 1);
        pm.installPackage(NOTES, 2);
        // Copy 1's application attaches in a stub process; copy 2 does not run.
        String process = DockerClient.getProcessName();
        DockerClient.setProcessName(app.getPackageName() + ":Plugin1");
        try {
            pm.notifyApplicationAttached(NOTES, NOTES, 1);
        } finally {
            DockerClient.setProcessName(process);
        }

        CleanMemoryActivity clean = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
        MainScreenTest.await(() -> clean.items != null);
        assertEquals(1, clean.items.size());
        RecyclerView list = clean.findViewById(R.id.memory_list);
        MainScreenTest.await(() -> list.getChildCount() == 1);
        assertEquals("Notes (copy 1)", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Turning the copy off asks first; turning it on again doesn't.
        list.getChildAt(0).findViewById(R.id.more_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog);
        assertTrue(DockerPluginManager.getInstance().isPluginEnabled(app, NOTES, 1));
        ((ConfirmDialog) confirm).positiveButton.performClick();
        assertFalse(DockerPluginManager.getInstance().isPluginEnabled(app, NOTES, 1));
        ShadowDialog.reset();
        list.getChildAt(0).findViewById(R.id.more_button).performClick();
        assertTrue(DockerPluginManager.getInstance().isPluginEnabled(app, NOTES, 1));
        assertEquals(null, ShadowDialog.getLatestDialog());

        clean.findViewById(R.id.btnClean).performClick();
        assertEquals(app.getString(R.string.clean_done, 1), ShadowToast.getTextOfLatestToast());
        // The engine asks the copy's process to end; its client ends the process.
        MainScreenTest.await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
