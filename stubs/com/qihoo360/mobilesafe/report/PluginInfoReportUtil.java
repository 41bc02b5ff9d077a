/*
 * Part of the report stand-in (see ReportClient): the report of the installed plug-ins, written to
 * the local event log and sent nowhere.
 */
package com.qihoo360.mobilesafe.report;

import java.util.Collections;

public class PluginInfoReportUtil {

    public static void reportPluginInfo(boolean updated) {
        ReportClient.log("plugin_info", Collections.singletonMap("updated", updated));
    }
}
