package app.core;

/**
 * The host's report service for plug-ins, published as the "report_client" global binder. The pay
 * plug-in's report interface (IReportClient) is not joined yet, so it serves no call of its own.
 */
public class ReportClientService {
}
