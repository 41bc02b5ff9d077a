package app.core;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

/**
 * Counts an event that carries one value.
 */
public class ReportHelper {

    public static void report(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("value", value);
        ReportClient.countReport(key, params);
    }
}
