package com.valtarel.fenshen.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.BundleUtil;
import app.core.StartupSupport;

import com.qihoo360.pref.PrefHelper;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.help.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void eachSettingDoesItsJob() {
        Application app = RuntimeEnvironment.getApplication();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The ad switch is kept, and the screen shows it again.
        CheckBox ad = activity.findViewById(R.id.ad);
        assertFalse(ad.isChecked());
        ad.performClick();
        assertTrue(BundleUtil.getPrefBoolean("pref_setting_ad_flag", false));
        assertTrue(((CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.ad)).isChecked());

        // Contact: a popup with the support address, which its button copies.
        activity.findViewById(R.id.setting_contact).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.contact_text), ((TextView) popup.getContentView().findViewById(R.id.contact_text)).getText().toString());
        popup.getContentView().findViewById(R.id.contact_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.contact_text), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());

        activity.findViewById(R.id.setting_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The device manager is for a signed-in account only.
        assertEquals(View.GONE, activity.findViewById(R.id.setting_device_manager).getVisibility());
        PrefHelper.setString("account_user_id", "1001");
        SettingActivity signedIn = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, signedIn.findViewById(R.id.setting_device_manager).getVisibility());
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
