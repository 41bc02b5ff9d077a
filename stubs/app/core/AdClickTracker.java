/*
 * Stand-in for the ad-click attribution client (the ad service's SDK, reached through
 * AdClickAttribute/AdClickTracker), which is an ad service and is not rebuilt. This plain stand-in
 * contacts no attribution server: starting it and the events it is given only go to the local
 * report log (see com.qihoo360.mobilesafe.report.ReportClient), and no attribution result ever
 * comes back.
 */
package app.core;

import android.content.Context;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;
import java.util.Map;

public class AdClickTracker {
    public static boolean DEBUG = false;

    public Map<String, String> eventExtra = new HashMap<>();

    /** The app's answer to an attribution request. */
    public interface AttributeCallback {
        void onResult(boolean attributed);
    }

    /** The answer to one attribution post (see HttpPostSender). */
    public static class ClickCallback implements HttpPostSender.Callback {
        public final AdClickTracker tracker;

        public ClickCallback(AdClickTracker tracker) {
            this.tracker = tracker;
        }

        public void onResponse(int code, String body) {
            tracker.reportEvent("cia_response", String.valueOf(code), tracker.eventExtra);
        }

        public void onError(Exception e) {
            tracker.reportEvent("cia_error", String.valueOf(e), tracker.eventExtra);
        }
    }

    /** Starts attribution for this install. */
    public static class Initializer {
        public Context context;
        public String product;
        public String productKey;
        public boolean isClientFirstInstall;
        public String channel;
        public String appVersion;
        public String qid;
        public String tid;
        public AttributeCallback callback;

        public void init() {
            Map<String, String> params = new HashMap<>();
            params.put("product", product);
            params.put("channel", channel);
            params.put("version", appVersion);
            params.put("first_install", String.valueOf(isClientFirstInstall));
            ReportClient.log("cia_attribution_start", params);
        }
    }

    public void reportEvent(String event, String value, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>(extra);
        params.put("value", value);
        ReportClient.log(event, params);
    }
}
