package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;

import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The "bylawsdk" binder that plug-ins ask for device ids and action counts: nothing before consent. */
@RunWith(RobolectricTestRunner.class)
public class BylawBinderTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    private static final int GET_SECONDARY_IDENTIFIER = 5;
    private static final int QUERY_ACTION_COUNT = 14;

    private static String secondaryIdentifier(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IBylawSdk.DESCRIPTOR);
        binder.transact(GET_SECONDARY_IDENTIFIER, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply.readString();
    }

    private static Map<String, Long> actionCount(IBinder binder, String action) throws Exception {
        List<Map<String, Long>> answers = new ArrayList<>();
        ListResultCallback.Stub callback = new ListResultCallback.Stub() {
            @Override
            public void onResult(Map<String, Long> counts) {
                answers.add(counts);
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IBylawSdk.DESCRIPTOR);
        data.writeString(action);
        data.writeLong(0L);
        data.writeLong(Long.MAX_VALUE);
        data.writeStrongBinder(callback);
        binder.transact(QUERY_ACTION_COUNT, data, reply, 0);
        return answers.get(0);
    }

    @Test
    public void idsAndCountsOnlyAfterConsent() throws Exception {
        IBinder binder = RePlugin.getGlobalBinder("bylawsdk");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");

        assertEquals("", secondaryIdentifier(binder));
        assertTrue(actionCount(binder, "android_id").isEmpty());

        BylawHost.safeMode = false;
        assertEquals("0123456789abcdef", secondaryIdentifier(binder));
        assertEquals(Long.valueOf(1), actionCount(binder, "android_id").get("android_id"));
    }
}
