package app.core;

/**
 * The host's report service for plug-ins, published as the "report_client" global binder, whose
 * binder (ReportClientBinder) answers the pay plug-in's report interface (IReportClient).
 */
public class ReportClientService {
}
