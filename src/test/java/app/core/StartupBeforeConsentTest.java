package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.qihoo360.mobilesafe.api.Pref;
import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main process started without consent: only the work before consent ran. */
@RunWith(RobolectricTestRunner.class)
public class StartupBeforeConsentTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }


    @Test
    public void onlyThePreConsentWorkRuns() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(AgreementUtil.isAgreementAccepted());

        // Setup: the notification channels, the bylaw binder in safe mode.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.getId()));
        assertNotNull(RePlugin.getGlobalBinder("bylawsdk"));
        assertTrue(Pref.getSharedPreferences("bylaw_sp").getBoolean("is_safe_mode", false));

        // The reports before consent: started, first process, consent missing; LD in safe mode.
        assertTrue(StartupSupport.has(app, "ldlib_init {safe_mode=true}"));
        assertTrue(StartupSupport.read(app), StartupSupport.has(app, AdChannel.ADCHANNEL_10010035.value));
        assertTrue(StartupSupport.has(app, AdChannel.ADCHANNEL_10010029.value));
        assertFalse(StartupSupport.has(app, AdChannel.ADCHANNEL_10010028.value));

        // Nothing of the work after consent.
        assertFalse(StartupSupport.has(app, AdChannel.ADCHANNEL_10010031.value));
        assertFalse(StartupSupport.has(app, "ldlib_safe_mode_off"));
        assertFalse(StartupSupport.has(app, "qdas_after_agree"));
        assertEquals(null, RePlugin.getGlobalBinder("report_client"));
    }
}
