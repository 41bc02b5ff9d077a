/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the stats SDK's
 * configuration. The server set here is only written to the local event log; nothing is sent.
 */
package com.qihoo.sdk.report;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.Collections;

public class QHConfig {

    public static void setReportServer(ReportServerAddress address) {
        ReportClient.log("qh_report_server", Collections.singletonMap("servers", address.addresses));
    }
}
