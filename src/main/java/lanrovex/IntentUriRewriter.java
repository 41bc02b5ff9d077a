/*
 * Rewrites the URIs an Intent carries so they point at per-user storage or at a content-provider
 * proxy. rewriteIntentUris walks the data URI, the clip data items and the EXTRA_STREAM and
 * "output" extras, and hands each URI to rewriteUri. rewriteUri picks redirectUri or
 * replaceNativePath from the sign of DockerClient.getStartIndex(). Both turn file URIs into other
 * file paths, and turn content URIs whose authority PluginPackageManager resolves into proxy URIs
 * from ContentProviderProxy; any other URI comes back unchanged. getFilePath applies the same
 * native path replacement to a bare file URI.
 */
package lanrovex;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.UserStorage;
import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.service.proxy.ContentProviderProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUriRewriter {

	/**
	 * Changes the given intent in place and ignores a null intent; each location is touched only
	 * when it actually holds a URI.
	 */
	public static void rewriteIntentUris(int userId, Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		Uri data = intent.getData();
		if (data != null) {
			Uri newData = rewriteUri(userId, context, data);
			// setDataAndType keeps the MIME type already on the intent, because setting the data
			// alone would clear it.
			intent.setDataAndType(newData, intent.getType());
		}

		ClipData clipData = intent.getClipData();
		if (clipData != null && clipData.getItemCount() > 0) {
			ClipData.Item item = clipData.getItemAt(0);
			Uri dataUri = item.getUri();
			if (dataUri != null) {
				Uri newUri = rewriteUri(userId, context, dataUri);
				// The rest of the clip is rebuilt only when the first item's URI comes back as a
				// different object; otherwise the original ClipData stays on the intent.
				if (newUri != dataUri) {
					// ClipData items can't be changed in place, so a new ClipData is built with
					// the same description; each item copies text, HTML text and intent and takes
					// the rewritten URI, while items without a URI keep a null URI.
					ClipData newClipData = new ClipData(clipData.getDescription(), new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), newUri));
					for (int i = 1; i < clipData.getItemCount(); i++) {
						ClipData.Item item1 = clipData.getItemAt(i);
						Uri itemUri = item1.getUri();
						if (itemUri != null) {
							itemUri = rewriteUri(userId, context, itemUri);
						}
						newClipData.addItem(new ClipData.Item(item1.getText(), item1.getHtmlText(), item1.getIntent(), itemUri));
					}
					intent.setClipData(newClipData);
				}
			}
		}

		if (intent.hasExtra(Intent.EXTRA_STREAM)) {
			// EXTRA_STREAM may hold one Uri, as with ACTION_SEND, or a list of Uris, as with
			// ACTION_SEND_MULTIPLE; both shapes are handled.
			Object uri = intent.getExtras().get(Intent.EXTRA_STREAM);
			if (uri instanceof Uri) {
				Uri newUri = rewriteUri(userId, context, (Uri) uri);
				if (newUri != uri) {
					intent.putExtra(Intent.EXTRA_STREAM, newUri);
				}
			} else if (uri instanceof ArrayList) {
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				boolean rewrited = false;
				// Rewrites elements until the first one that is not a Uri; only the URIs collected
				// before it are stored back, and nothing is stored when the first element is not a
				// Uri.
				for (Object u : (List) uri) {
					if (u instanceof Uri) {
						rewrited = true;
						Uri newUri = rewriteUri(userId, context, (Uri) u);
						uriList.add(newUri);
					} else {
						break;
					}
				}
				if (rewrited) {
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
				}
			}
		}
		// The "output" extra is handled exactly like EXTRA_STREAM, as a single Uri or a list.
		if (intent.hasExtra("output")) {
			Object uri = intent.getExtras().get("output");
			if (uri instanceof Uri) {
				Uri newUri = rewriteUri(userId, context, (Uri) uri);
				if (newUri != uri) {
					intent.putExtra("output", newUri);
				}
			} else if (uri instanceof ArrayList) {
				ArrayList<Uri> uriList = new ArrayList<Uri>();
				boolean rewrited = false;
				for (Object u : (List) uri) {
					if (u instanceof Uri) {
						rewrited = true;
						Uri newUri = rewriteUri(userId, context, (Uri) u);
						uriList.add(newUri);
					} else {
						break;
					}
				}
				if (rewrited) {
					intent.putParcelableArrayListExtra("output", uriList);
				}
			}
		}
	}

	public static Uri rewriteUri(int userId, Context context, Uri uri) {
		if (DockerClient.getStartIndex() < 0) {
			return redirectUri(userId, context, uri);
		} else {
			return replaceNativePath(userId, context, uri);
		}
	}

	public static Uri redirectUri(int userId, Context context, Uri uri) {
		if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
			File file;
			// A path starting with "/escape" has those seven characters stripped, so
			// "/escape/sdcard/a.txt" becomes the file "/sdcard/a.txt".
			if (uri.getPath().startsWith("/escape")) {
				file = new File(uri.getPath().substring(7));
			} else {
				file = new File(uri.getPath());
			}
			// Only a file missing at its stated path is redirected: if it lies under the device's
			// external storage directory, the relative remainder is appended to
			// UserStorage.getExternalStoragePath(userId), and that file is used only if it exists.
			if (!file.exists()) {
				String extaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
				if (file.getAbsolutePath().startsWith(extaPath)) {
					File realFile = new File(UserStorage.getExternalStoragePath(userId) + file.getAbsolutePath().substring(extaPath.length()));
					if (realFile.exists()) {
						return Uri.fromFile(realFile);
					}
				}
			}
		} else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
			String authority = uri.getAuthority();
			if (authority != null) {
				ProviderInfo info = null;
				try {
					// A failed lookup is treated like an unresolved authority, so the URI is
					// returned as it is.
					info = PluginPackageManager.getInstance().resolveContentProvider(-2, authority, 0, userId);
				} catch (Exception e) {
					// Ignore
				}
				if (info != null) {
					// This branch builds the proxy URI with DockerClient's package name, whereas
					// replaceNativePath passes the resolved provider's package name.
					return ContentProviderProxy.buildProxyUri(userId, authority, uri, DockerClient.getPackageName());
				}
			}
		}
		return uri;
	}

	public static Uri replaceNativePath(int userId, Context context, Uri uri) {
		if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
			// Every file URI is rebuilt from the native replacement path, so the result is a new
			// object even when the path is unchanged, which the identity checks in
			// rewriteIntentUris treat as a change.
			String newPath = NativeHookFactory.nativeReplacePath(uri.getPath());
			uri = Uri.fromFile(new File(newPath));
		} else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
			String authority = uri.getAuthority();
			if (authority != null) {
				ProviderInfo info = null;
				try {
					info = PluginPackageManager.getInstance().resolveContentProvider(-2, authority, 0, userId);
				} catch (Exception e) {
					// Ignore
				}
				if (info != null) {
					return ContentProviderProxy.buildProxyUri(userId, authority, uri, info.packageName);
				}
			}
		}
		return uri;
	}

	/**
	 * Returns null for a null or non-file URI; a file URI without a path also yields null.
	 */
	public static String getFilePath(Uri uri) {
		if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			String path = uri.getPath();
			if (path != null) {
				path = NativeHookFactory.nativeReplacePath(path);
			}
			return path;
		} else {
			return null;
		}
	}
}
