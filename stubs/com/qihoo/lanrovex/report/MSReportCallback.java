/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the stats callback
 * that MSReporter forwards to. Every call goes to the local event log.
 */
package com.qihoo.lanrovex.report;

import android.app.Activity;
import android.content.Context;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;
import java.util.Map;

public class MSReportCallback {

    private static void log(String event, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        ReportClient.log(event, params.isEmpty() ? null : params);
    }

    public void onError(Context ctx) {
        log("ms_error");
    }

    public void onError(Context ctx, String errMsg) {
        log("ms_error", "msg", errMsg);
    }

    public void onError(Context ctx, String errMsg, String pkgName) {
        log("ms_error", "msg", errMsg, "pkg", pkgName);
    }

    public void onEvent(Context ctx, String type) {
        log(type);
    }

    public void onEvent(Context ctx, String type, HashMap<String, String> pkgList) {
        ReportClient.log(type, pkgList);
    }

    public void onEvent(Context ctx, String type, String pkgName, int result) {
        log(type, "pkg", pkgName, "result", result);
    }

    public void onEvent(Context ctx, String type, int result) {
        log(type, "result", result);
    }

    public void onEvent(Context ctx, String type, HashMap<String, String> pkgList, int result) {
        Map<String, Object> params = new HashMap<>(pkgList);
        params.put("result", result);
        ReportClient.log(type, params);
    }

    public void onStatusEvent(Context ctx, String type, String pkgName, int result) {
        log(type, "pkg", pkgName, "status", result);
    }

    public void onStatusEvent(Context ctx, String type, int result) {
        log(type, "status", result);
    }

    public void onResume(Activity act) {
        log("ms_resume", "activity", act.getClass().getName());
    }

    public void onPause(Context ctx) {
        log("ms_pause");
    }
}
