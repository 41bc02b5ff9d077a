/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the stats library's
 * start, which the app reaches by reflection. It only notes the start in the local event log.
 */
package com.qihoo360.qhlib;

import android.app.Application;
import android.content.Context;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;
import java.util.Map;

public class QdasLibConfig {

    public static void doInitQDas(Application application, String appKey, Boolean agreed, String version, Integer channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("agreed", agreed);
        params.put("version", version);
        params.put("channel", channel);
        ReportClient.log("qdas_init", params);
    }

    public static void initQDasAfterAgree(Context context) {
        ReportClient.log("qdas_after_agree", null);
    }
}
