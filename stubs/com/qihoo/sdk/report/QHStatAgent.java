/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the stats SDK's
 * agent, which the app reaches by reflection. Events and tags go to the local event log.
 */
package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.Collections;
import java.util.Map;

public class QHStatAgent {

    public enum ExtraTagIndex {
        i1, i2
    }

    public static void setExtraTag(Context context, String tag, ExtraTagIndex index) {
        ReportClient.log("qh_extra_tag_" + index, Collections.singletonMap("tag", tag));
    }

    public static void onEvent(Context context, String event, Map<String, String> params, int mode) {
        ReportClient.log(event, params);
    }

    public static void onAccountLogin(String userId) {
        ReportClient.log("qh_account_login", Collections.singletonMap("qid", userId));
    }
}
