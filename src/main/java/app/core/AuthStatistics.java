package app.core;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

/**
 * Reports the guide's counters (a category, a counter id and its value) to the report client.
 */
public class AuthStatistics {

    public static void report(String category, int id, int value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("value", String.valueOf(value));
        ReportClient.countReport(category, params);
    }

    public static void reportFailure(String category, int id, int value) {
        report(category + "_failure", id, value);
    }
}
