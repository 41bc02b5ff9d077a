/*
 * Receives patch-merge callbacks, runs the base reporter's handling first, then reports the event
 * to DockerTinkerReport, usually passing only an error code, file type, throwable or cost.
 * onPatchResult also announces the outcome with an app-wide broadcast. It gets the Application
 * from TinkerManager, so that manager must already hold an application-like object when a merge
 * finishes.
 */
package com.dralerio.droidplugin.tinker.reporter;

import android.content.Context;
import android.content.Intent;

import app.core.AbstractPatchReporter;
import app.core.PatchVersionInfo;

import com.dralerio.droidplugin.tinker.util.TinkerManager;

import java.io.File;
import java.util.List;

/**
 * 实现合并Patch回调
 */
public class DockerTinkerPatchReporter extends AbstractPatchReporter {

	public DockerTinkerPatchReporter(Context context) {
		super(context);
	}

	@Override
	public void onPatchDexOptFail(File file, List<File> listFiles,
			Throwable throwable) {
		super.onPatchDexOptFail(file, listFiles, throwable);
		DockerTinkerReport.onApplyDexOptFail(throwable);
	}

	@Override
	public void onPatchException(File file, Throwable e) {
		super.onPatchException(file, e);
		DockerTinkerReport.onApplyCrash(e);
	}

	@Override
	public void onPatchInfoCorrupted(File file, String oldVersion,
			String newVersion) {
		super.onPatchInfoCorrupted(file, oldVersion, newVersion);
		DockerTinkerReport.onApplyInfoCorrupted();
	}

	@Override
	public void onPatchPackageCheckFail(File file, int errorCode) {
		super.onPatchPackageCheckFail(file, errorCode);
		DockerTinkerReport.onApplyPackageCheckFail(errorCode);
	}

	@Override
	public void onPatchResult(File file, boolean success, long cost) {
		super.onPatchResult(file, success, cost);
		// Both the cost and the success flag are reported whether the merge succeeded or failed.
		DockerTinkerReport.onApplied(cost, success);
		// 通知结果
		Intent intent = new Intent();
		intent.setAction(TinkerManager.ACTION_TINKER_PATCH_RESULT);
		// Receivers match on the action and read the boolean extra "success" to learn the result.
		intent.putExtra("success", success);
		// A null from getTinkerApplicationLike would throw here, after the report above has
		// already been sent.
		TinkerManager.getTinkerApplicationLike().getApplication()
				.sendBroadcast(intent);
	}

	@Override
	public void onPatchServiceStart(Intent intent) {
		super.onPatchServiceStart(intent);
		DockerTinkerReport.onApplyPatchServiceStart();
	}

	@Override
	public void onPatchTypeExtractFail(File file, File extractTo,
			String filename, int fileType) {
		super.onPatchTypeExtractFail(file, extractTo, filename, fileType);
		// Only the file type of the failed extraction is reported; the source, target and filename
		// stay with the base reporter.
		DockerTinkerReport.onApplyExtractFail(fileType);
	}

	@Override
	public void onPatchVersionCheckFail(File file,
			PatchVersionInfo patchVersionInfo, String patchId) {
		super.onPatchVersionCheckFail(file, patchVersionInfo, patchId);
		DockerTinkerReport.onApplyVersionCheckFail();
	}
}
