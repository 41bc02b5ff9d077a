/*
 * Makes the recovery routines of the abstract diff-patch bases callable from outside through
 * public static methods, with one nested subclass for each patch kind: resources, library files,
 * the Ark hot library and dex. Each nested class extends its base only to reach that base's static
 * routine. It passes every argument through unchanged and returns the routine's boolean untouched,
 * so success or failure is decided entirely in the base classes.
 */
package com.dralerio.droidplugin.tinker.reporter;

import android.content.Context;

import app.core.AbstractArkDiffPatch;
import app.core.AbstractBsDiffPatch;
import app.core.AbstractDexDiffPatch;
import app.core.AbstractResDiffPatch;
import app.core.DexPatchCallback;
import app.core.PatchInfo;
import app.core.TinkerInstance;

import java.io.File;

/**
 * DiffPatch 合并
 */
public class DockerTinkerDiffPatch {

	/**
	 * Extending AbstractResDiffPatch is what puts tryRecoverResourceFiles in reach; the wrapper
	 * adds no checks of its own.
	 */
	public static class ResDiffPatch extends AbstractResDiffPatch {
		public static boolean recoverResourceFiles(TinkerInstance instance,
				PatchInfo info, Context context, String oat_dir,
				File packageFile) {
			return tryRecoverResourceFiles(instance, info, context, oat_dir,
					packageFile);
		}
	}

	public static class BsDiffPatch extends AbstractBsDiffPatch {
		public static boolean recoverLibraryFiles(TinkerInstance instance,
				PatchInfo info, Context context, String directory,
				File packageFile) {
			return tryRecoverLibraryFiles(instance, info, context, directory,
					packageFile);
		}
	}

	public static class ArkDiffPatch extends AbstractArkDiffPatch {
		public static boolean tryRecoverArkHotLibrary(TinkerInstance instance,
				PatchInfo info, Context context, String directory,
				File packageFile) {
			// The call must stay qualified with AbstractArkDiffPatch, because this wrapper has the
			// same name and parameters; an unqualified call would resolve to itself and recurse
			// without end.
			return AbstractArkDiffPatch.tryRecoverArkHotLibrary(instance, info,
					context, directory, packageFile);
		}
	}

	public static class DexDiffPatch extends AbstractDexDiffPatch {
		public static boolean waitAndCheckDexOpt(File file,
				TinkerInstance instance) {
			// The argument order is kept as the base expects: file first, instance second.
			return waitAndCheckDexOptFile(file, instance);
		}

		public static boolean tryRecoverDexFiles(TinkerInstance instance,
				PatchInfo info, Context context, String dexMeta,
				File packageFile, DexPatchCallback callback) {
			// The call is qualified for the same reason as the Ark wrapper: an unqualified call
			// would resolve to this same-named method.
			return AbstractDexDiffPatch.tryRecoverDexFiles(instance, info,
					context, dexMeta, packageFile, callback);
		}
	}

}
