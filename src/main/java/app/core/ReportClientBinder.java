package app.core;

/**
 * The binder of the "report_client" service (ReportClientService): the pay plug-in's reports
 * (IReportClient) come in through it.
 */
public class ReportClientBinder extends IReportClient.Stub {
    public final ReportClientService service;

    public ReportClientBinder(ReportClientService service) {
        this.service = service;
    }
}
