package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.msdocker.MSDocker;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.third.ThirdPartyLoginOrShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The copy picker that a clone's share or login opens (MSDocker.thirdSelectAppActivity), over the
 * engine's copies of the target app.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyPickerTest {
    static final String NOTES = "com.example.notes";

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MainScreenSupport.startEngine();
        MainScreenSupport.installOnDevice(app, NOTES, "Notes");
        PluginPackageManager.getInstance().installPackage(NOTES, 0);
        PluginPackageManager.getInstance().installPackage(NOTES, 2);
    }

    @After
    public void tearDown() throws Exception {
        ((MemberManager) MemberManager.getInstance()).statusMap = null;
        MainScreenSupport.stopEngine();
        StartupSupport.stopBackgroundWork();
    }

    ThirdPartyLoginOrShare open(boolean login) {
        Intent picker = new Intent().setClassName(MSDocker.thirdSelectAppPkg, MSDocker.thirdSelectAppActivity)
                .putExtra("target_real_package_name", NOTES).putExtra("sender_real_package_name", "com.example.sender")
                .putExtra("is_login", login).putExtra("is_pay", false);
        return Robolectric.buildActivity(ThirdPartyLoginOrShare.class, picker).setup().get();
    }

    static List<String> rows(ThirdPartyLoginOrShare picker) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = picker.findViewById(R.id.third_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.third_label)).getText().toString());
        }
        return rows;
    }

    static View row(ThirdPartyLoginOrShare picker, int index) {
        return ((ViewGroup) picker.findViewById(R.id.third_list)).getChildAt(index);
    }

    @Test
    public void theUserPicksACopyAndItsUserGoesBack() {
        ThirdPartyLoginOrShare picker = open(false);
        assertEquals(List.of("Notes (copy 1)", "Notes (copy 2)", "Notes on this phone"), rows(picker));

        row(picker, 1).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(10001, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("com.qihoo.magic.ThirdPartyLoginOrShare", picked.getAction());
        assertEquals(NOTES, picked.getStringExtra("target_package_name"));
        assertEquals(2, picked.getIntExtra("target_user_id", -1));
        assertEquals("Notes", picked.getStringExtra("target_app_name"));

        ThirdPartyLoginOrShare again = open(false);
        row(again, 2).performClick();
        assertEquals(-100, shadowOf(again).getResultIntent().getIntExtra("target_user_id", 0));
    }

    @Test
    public void aLoginGoesToAnotherCopyOnlyWhereTheMembershipAllowsIt() {
        // A status table whose status 2 (no member) has no logins to other copies.
        MemberStatusConfig noLogin = new MemberStatusConfig();
        noLogin.status = 2;
        noLogin.loginFlag = 1;
        HashMap<Integer, MemberStatusConfig> table = new HashMap<>();
        table.put(2, noLogin);
        ((MemberManager) MemberManager.getInstance()).statusMap = table;

        ThirdPartyLoginOrShare picker = open(true);
        row(picker, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VipExpiredDialog);
        assertTrue(dialog.isShowing());
        assertFalse(picker.isFinishing());

        row(picker, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("target_user_id", -1));
    }
}
