/*
 * Receives patch-loading callbacks, lets the base reporter handle each one first, then forwards a
 * reduced form to DockerTinkerReport. Usually only an error code or file type is passed on, and
 * file paths are dropped. onLoadResult also schedules a one-time check for when the current
 * thread's queue goes idle, which may restart an unfinished patch. onLoadPatchVersionChanged only
 * delegates and sends no report.
 */
package com.dralerio.droidplugin.tinker.reporter;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import app.core.AbstractLoadReporter;
import app.core.BundleUtil;
import app.core.PatchRetryInfo;
import app.core.TinkerInstance;
import app.core.TinkerLog;
import app.core.TinkerServiceUtil;

import java.io.File;

/**
 * 实现加载Patch回调
 */
public class DockerTinkerLoadReporter extends AbstractLoadReporter {

	public DockerTinkerLoadReporter(Context context) {
		super(context);
	}

	@Override
	public void onLoadException(Throwable e, int errorCode) {
		super.onLoadException(e, errorCode);
		DockerTinkerReport.onLoadException(e, errorCode);
	}

	@Override
	public void onLoadFileMd5Mismatch(File file, int fileType) {
		super.onLoadFileMd5Mismatch(file, fileType);
		// Only the file type reaches the report, so the mismatching file's path is lost at this
		// point.
		DockerTinkerReport.onLoadFileMisMatch(fileType);
	}

	@Override
	public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
		super.onLoadFileNotFound(file, fileType, isDirectory);
		DockerTinkerReport.onLoadFileNotFound(fileType);
	}

	@Override
	public void onLoadInterpret(int type, Throwable e) {
		super.onLoadInterpret(type, e);
		DockerTinkerReport.onLoadInterpretReport(type, e);
	}

	@Override
	public void onLoadPackageCheckFail(File file, int errorCode) {
		super.onLoadPackageCheckFail(file, errorCode);
		DockerTinkerReport.onLoadPackageCheckFail(errorCode);
	}

	@Override
	public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion,
			File infoFile) {
		super.onLoadPatchInfoCorrupted(oldVersion, newVersion, infoFile);
		DockerTinkerReport.onLoadInfoCorrupted();
	}

	@Override
	public void onLoadPatchListenerReceiveFail(File file, int errorCode) {
		super.onLoadPatchListenerReceiveFail(file, errorCode);
		// This failure is reported through the try-apply channel, not a load-specific one.
		DockerTinkerReport.onTryApplyFail(errorCode);
	}

	@Override
	public void onLoadPatchVersionChanged(String oldVersion, String newVersion,
			File file, String currentVersion) {
		super.onLoadPatchVersionChanged(oldVersion, newVersion, file,
				currentVersion);
	}

	@Override
	public void onLoadResult(File file, int loadCode, long cost) {
		super.onLoadResult(file, loadCode, cost);
		// Only loadCode 0 is recorded as a successful load with its cost; any other code is seen
		// only by the base reporter.
		if (loadCode == 0) {
			DockerTinkerReport.onLoaded(cost);
		}

		// 尝试Patch恢复
		Looper.getMainLooper();
		// Looper.myQueue() needs a Looper on the calling thread. The handler runs only once that
		// thread's queue has drained, so the retry check waits until startup work is done.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				PatchRetryInfo retryInfo = PatchRetryInfo
						.fromContext(DockerTinkerLoadReporter.this.context);
				boolean report = false;
				// The guards run in order, and the first one that fails logs a warning and skips
				// the retry: retry enabled, then main process, then retry info file present, then
				// no patch service running.
				if (!retryInfo.retryEnabled) {
					TinkerLog.printLog(Log.WARN,
							"Tinker.UpgradePatchRetry",
							"onPatchRetryLoad retry disabled, just return");
				} else if (!TinkerInstance.fromContext(retryInfo.context).isMainProcess) {
					TinkerLog.printLog(Log.WARN,
							"Tinker.UpgradePatchRetry",
							"onPatchRetryLoad retry is not main process, just return");
				} else if (!retryInfo.infoFile.exists()) {
					TinkerLog
							.printLog(
									Log.WARN,
									"Tinker.UpgradePatchRetry",
									"onPatchRetryLoad retry info not exist, just return");
				} else if (TinkerServiceUtil
						.isServiceRunning(retryInfo.context)) {
					TinkerLog
							.printLog(
									Log.WARN,
									"Tinker.UpgradePatchRetry",
									"onPatchRetryLoad tinker service is running, just return");
				} else {
					// The stored patch path is re-checked on disk, because the file may have been
					// removed since the retry info was written.
					String patchId = retryInfo.patchFile.getAbsolutePath();
					if (patchId != null && new File(patchId).exists()) {
						TinkerLog.printLog(Log.WARN,
								"Tinker.UpgradePatchRetry",
								"onPatchRetryLoad patch file: %s is exist, retry to patch",
								patchId);

						BundleUtil.retryPatch(retryInfo.context, patchId);
						// report is set only after the patch path has been handed to
						// BundleUtil.retryPatch, so onReportRetryPatch fires only for a real
						// retry.
						report = true;
					} else {
						TinkerLog
								.printLog(
										Log.WARN,
										"Tinker.UpgradePatchRetry",
										"onPatchRetryLoad patch file: %s is not exist, just return",
										patchId);
					}
				}
				if (report) {
					DockerTinkerReport.onReportRetryPatch();
				}
				// Returning false removes the idle handler, so each onLoadResult triggers at most
				// one retry check.
				return false;
			}
		});
	}
}
