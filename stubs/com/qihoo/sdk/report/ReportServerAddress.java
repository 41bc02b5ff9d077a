/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the five report
 * server addresses of the stats SDK.
 */
package com.qihoo.sdk.report;

import java.util.Arrays;
import java.util.List;

public class ReportServerAddress {
    final List<String> addresses;

    public ReportServerAddress(String a1, String a2, String a3, String a4, String a5) {
        addresses = Arrays.asList(a1, a2, a3, a4, a5);
    }
}
