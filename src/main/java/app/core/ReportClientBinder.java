package app.core;

import android.os.Binder;

/**
 * The binder of the "report_client" service (ReportClientService).
 */
public class ReportClientBinder extends Binder {
    public final ReportClientService service;

    public ReportClientBinder(ReportClientService service) {
        this.service = service;
    }
}
