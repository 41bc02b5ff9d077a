/*
 * Runs the ad-channel attribution step. In debug builds it first logs device identifiers. It then
 * sends a throttled channel-tag report and counts a fixed channel event. Finally it fills in an
 * AdClickTracker.Initializer and starts it, handing results to an AttributeCallbackAdapter built
 * from the given key and context. The throttle timestamp is kept in preferences, so it persists
 * across calls.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.AppConfigHelper;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.qihoo360.pref.PrefHelper;

public final class AdChannelReporter extends AdTask {
    /**
     * Both values are captured at construction and later copied into the initializer; firstInstall
     * becomes isClientFirstInstall.
     */
    public final Context context;
    public final boolean firstInstall;

    public AdChannelReporter(Context context, boolean firstInstall) {
        super();
        this.context = context;
        this.firstInstall = firstInstall;
    }

    @Override
    public void reportAdChannel(String key) {
        Context context = this.context;
        boolean firstInstall = this.firstInstall;
        if (AdChannelHelper.DEBUG) {
            // Debug logging is wrapped so that a failure while reading identifiers cannot stop the
            // reporting that follows.
            try {
                StringBuilder imeiLine = new StringBuilder().append("imei = ");
                BylawHost.getImei();
                Log.d("AdChannelHelper", imeiLine.append("").toString());
                Log.d("AdChannelHelper", "androidId = " + BylawHost.getAndroidId());
                Log.d("AdChannelHelper",
                        new StringBuilder().append("m2 = ").append(!AppConfigHelper.QDAS_ENABLE ? "" : BylawHost.getM2())
                        .toString());
            } catch (Throwable ignored) {
            }
        }

        // A stored value of zero means no report has been made yet, which forces the first report.
        long lastReportTime = PrefHelper.getLong("key_last_report_time", 0L);
        // Report at most once every 8 hours
        if (lastReportTime == 0L || System.currentTimeMillis() - lastReportTime >= 28800000L) {
            // The timestamp is written before the report call, so a report that throws still
            // starts a new 28,800,000 ms window; a report at t=0 blocks further reports until
            // t=28,800,000.
            PrefHelper.setLong("key_last_report_time", System.currentTimeMillis());
            ReportHelper.report("cia", AdChannelHelper.getChannelTag());
        }

        // Copies the debug switch so the tracker's own logging follows the same flag.
        AdClickTracker.DEBUG = AdChannelHelper.DEBUG;
        if (AdChannelHelper.DEBUG) {
            Log.d("AdChannelHelper", "is first install = " + firstInstall);
        }

        AdClickTracker.Initializer initializer = new AdClickTracker.Initializer();
        SdkManager.getInstance().configProvider.getQid();
        SdkManager.getInstance().configProvider.getTid();
        if (AdChannelHelper.DEBUG) {
            Log.d("AdChannelHelper",
                    new StringBuilder().append("Q = ").append("").append("; T = ").append("").toString());
        }

        ReportClient.countReport(AdChannel.ADCHANNEL_10010034.value);

        // An Exception during setup or init is caught and only logged in debug builds, so it does
        // not reach the caller.
        try {
            initializer.context = context;
            initializer.product = AppConfigHelper.AD_CHANNEL_PRODUCT;
            initializer.productKey = AppConfigHelper.AD_CHANNEL_PRODUCT_KEY;
            initializer.isClientFirstInstall = firstInstall;
            // The numeric channel id is passed in its decimal string form.
            initializer.channel = String.valueOf(ChannelReader.getChannelId(context));
            initializer.appVersion = AppConfigHelper.APP_VERSION_BUILD;
            initializer.qid = "";
            initializer.tid = "";
            // The callback carries the key that was passed to reportAdChannel.
            initializer.callback = new AttributeCallbackAdapter(key, context);
            initializer.init();
        } catch (Exception e) {
            if (AdChannelHelper.DEBUG) {
                Log.d("AdChannelHelper", "AdClickAttribute exec fail", e);
            }
        }
    }

}
