package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.mobilesafe.api.Pref;
import com.qihoo360.replugin.RePlugin;
import com.valtarel.fenshen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The consent dialog in the main process: agreeing stores and announces consent, then onAgreed's work runs. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }


    @Test
    public void agreeStoresConsentAnnouncesItAndRunsTheWorkAfterConsent() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(intent.getAction());
            }
        }, new IntentFilter("USER_CLICK_AGREE_BTN"));
        PrivacyDialog dialog = StartupSupport.showConsentDialog(Robolectric.buildActivity(Activity.class).setup().get());

        dialog.findViewById(R.id.agreeTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(AgreementUtil.isAgreementAccepted());
        assertFalse(Pref.getSharedPreferences("bylaw_sp").getBoolean("is_safe_mode", true));
        assertEquals(1, announced.size());

        // onAgreed: consent counted, LD safe mode off, stats after consent, the report client.
        assertTrue(StartupSupport.has(app, AdChannel.ADCHANNEL_10010030.value));
        assertTrue(StartupSupport.has(app, "ldlib_safe_mode_off"));
        assertTrue(StartupSupport.has(app, "qdas_after_agree"));
        assertTrue(StartupSupport.has(app, AdChannel.ADCHANNEL_10010031.value));
        assertNotNull(RePlugin.getGlobalBinder("report_client"));
        // ... and, in the background, the channel attribution (cia on its first run) and the plug-in report.
        StartupSupport.await(() -> StartupSupport.has(app, "cia") && StartupSupport.has(app, "plugin_info {updated=false}"));
        assertTrue(StartupSupport.has(app, AdChannel.ADCHANNEL_10010034.value));
    }

    @Test
    public void disagreeStoresNothingAndClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialog dialog = StartupSupport.showConsentDialog(activity);

        dialog.findViewById(R.id.cancelTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(AgreementUtil.isAgreementAccepted());
        assertFalse(StartupSupport.has(app, AdChannel.ADCHANNEL_10010030.value));
        assertNull(RePlugin.getGlobalBinder("report_client"));
    }
}
