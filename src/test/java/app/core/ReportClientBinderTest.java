package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;

import com.qihoo360.replugin.RePlugin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The "report_client" binder, through which the pay plug-in reports (IReportClient). */
@RunWith(RobolectricTestRunner.class)
public class ReportClientBinderTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    static void call(IBinder binder, int code, String text, double price) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.bralemex.mspay.IReportClient");
        data.writeString(text);
        if (code == 7) {
            data.writeDouble(price);
            data.writeMap(null);
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
    }

    @Test
    public void thePayPlugInsEventsAreCountedAndItsFirstPayReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartupSupport.agree();
        StartupSupport.await(() -> RePlugin.getGlobalBinder("report_client") != null);
        IBinder binder = RePlugin.getGlobalBinder("report_client");

        call(binder, 1, "sk_vip_page_show", 0);
        assertTrue(StartupSupport.has(app, "sk_vip_page_show"));

        call(binder, 7, "wxpay", 18.0);
        call(binder, 7, "wxpay", 18.0);
        long pays = Arrays.stream(StartupSupport.read(app).split("\n")).filter(line -> line.contains(" vip_pay {")).count();
        assertEquals(1, pays);
        assertTrue(StartupSupport.read(app).contains("pay_type=wxpay, price=18.0"));
    }
}
