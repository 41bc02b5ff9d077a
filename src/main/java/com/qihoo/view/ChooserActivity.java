/*
 * Shows an app chooser for a hosted app and launches the chosen activity, and offers static
 * helpers that rewrite or classify intents. onCreate unwraps the target intent, title and initial
 * intents from its own intent, and showChooserDialog builds a TargetAdapter. The adapter queries
 * matching activities, groups them by component, keeps only those matching the first result's
 * priority and default flag, and orders and labels them. One match is launched at once; several
 * are shown in a dialog whose onClick launches the picked one. launchTargetIntent routes packages
 * that PluginPackageManager reports installed for userId through a stub activity, and starts all
 * other intents directly after URI redirection.
 */
package com.qihoo.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PatternMatcher;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.handle.PermissionRequester;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.utils.SecExtraUtil;

import app.core.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChooserActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

	public final String TAG = "ChooserActivity";
	/**
	 * Lower-case MIME prefixes checked with startsWith against a lower-cased type by
	 * isViewMediaIntent and routeSendIntent.
	 */
	public static final Set<String> MEDIA_MIME_PREFIXES;
	/**
	 * Set by showChooserDialog; onClick reads it, so the dialog must be built first.
	 */
	public TargetAdapter adapter;
	/**
	 * Read from EXTRA_CHOSEN_COMPONENT_INTENT_SENDER in onCreate.
	 */
	public IntentSender chosenComponentSender;
	/**
	 * Taken from the "USER_ID" extra in onCreate (0 when absent), and passed to URI redirection
	 * and to the PluginPackageManager lookups in launchTargetIntent.
	 */
	public int userId = 0;
	static {
		MEDIA_MIME_PREFIXES = new HashSet<String>();
		MEDIA_MIME_PREFIXES.add("image/");
		MEDIA_MIME_PREFIXES.add("video/");
		MEDIA_MIME_PREFIXES.add("audio/");
	}

	/**
	 * Cached chooser action, filled lazily by isChooserIntent.
	 */
	public static String sChooserAction;

	/**
	 * The chooser action is taken once from Intent.createChooser and cached. If that yields
	 * nothing, ACTION_CHOOSER is used instead. Any exception, including one from a null intent,
	 * makes the result false.
	 */
	public static boolean isChooserIntent(Intent intent) {
		boolean ret = false;
		try {
			if (TextUtils.isEmpty(sChooserAction)) {
				Intent chooser = Intent.createChooser(new Intent(), "");
				if (chooser != null) {
					sChooserAction = chooser.getAction();
				}
			}
			String action = TextUtils.isEmpty(sChooserAction) ? Intent.ACTION_CHOOSER : sChooserAction;
			ret = android.text.TextUtils.equals(action, intent.getAction());
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * True only when the intent is non-null and its action equals MediaStore.ACTION_IMAGE_CAPTURE.
	 */
	public static boolean isImageCaptureIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				return TextUtils.equals(action, MediaStore.ACTION_IMAGE_CAPTURE);
			}
		}

		return false;
	}

	/**
	 * Rewrites in place the MediaStore.EXTRA_OUTPUT extra, which may be a single Uri or a list of
	 * them, and the URIs in the intent's ClipData, so that they point where UriRedirector maps
	 * them for the default user.
	 */
	public static void fixOutputUris(Intent intent) {
		// The output extra is first mapped to a real file path and replaced by a file URI. Only
		// when that gives null are the URIs mapped through UriRedirector instead.
		String output = lanrovex.UriRedirector.toRealFilePath((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		if (null != output) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
		} else {
			Object obj = intent.getExtras() != null ? intent.getExtras().get(MediaStore.EXTRA_OUTPUT) : null;
			if (obj != null && obj instanceof Uri) {
				Uri previewContentProvider = (Uri) obj;
				Uri newUri = lanrovex.UriRedirector.redirectUri(DockerClient.getDefaultUserId(), null, previewContentProvider);
				if (newUri != null) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
				}
			} else if (obj != null && obj instanceof ArrayList) {
				ArrayList list = (ArrayList) obj;
				ArrayList realwaveUri = new ArrayList();
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					// A URI that UriRedirector cannot map stays as it was, so the list keeps its length. An
					// empty list is not written back.
					Uri currentUri = (Uri) iterator.next();
					Uri newUri = lanrovex.UriRedirector.redirectUri(DockerClient.getDefaultUserId(), null, currentUri);
					if (newUri != null) {
						currentUri = newUri;
					}
					realwaveUri.add(currentUri);
				}
				if (realwaveUri.size() > 0) {
					intent.putParcelableArrayListExtra(MediaStore.EXTRA_OUTPUT, realwaveUri);
				}
			}
		}

		int apiLevel = Build.VERSION.SDK_INT;
		// Clip data is rebuilt only when it has at least one item and its description includes the
		// text/uri-list MIME type; any other clip is left untouched.
		ClipData uri = intent.getClipData();
		if (uri != null) {
			if (uri.getItemCount() > 0 && uri.getDescription().hasMimeType(
					ClipDescription.MIMETYPE_TEXT_URILIST)) {
				ClipData.Item[] item = new ClipData.Item[uri.getItemCount()];
				// Every item is copied with its text, HTML text and intent kept. Only its URI is
				// swapped, and only when redirectUri returns non-null.
				for (int i = 0; i < uri.getItemCount(); i++) {
					item[i] = uri.getItemAt(i);
					Uri realFileUri = item[i].getUri();
					if (realFileUri != null) {
						Uri newUri = lanrovex.UriRedirector.redirectUri(DockerClient.getDefaultUserId(), null, realFileUri);
						if (newUri != null) {
							item[i] = new ClipData.Item(item[i].getText(), item[i].getHtmlText(), item[i].getIntent(), newUri);
						} else {
							item[i] = new ClipData.Item(item[i].getText(), item[i].getHtmlText(), item[i].getIntent(), item[i].getUri());
						}
					} else {
						item[i] = new ClipData.Item(item[i].getText(), item[i].getHtmlText(), item[i].getIntent(), item[i].getUri());
					}
				}
				// item[0] exists because the item count was checked to be above zero. The new clip
				// keeps the original description and the item order.
				ClipData newClip = new ClipData(uri.getDescription(), item[0]);
				for (int i = 1; i < item.length; i++) {
					newClip.addItem(item[i]);
				}
				intent.setClipData(newClip);
			}
		}
	}


	/**
	 * A VIEW intent with a non-null type and exactly the DEFAULT category counts only when its
	 * type starts with a media prefix. Any other VIEW intent counts whatever its type. For
	 * example, VIEW with "application/pdf" and only DEFAULT gives false, while the same intent
	 * with no categories gives true; "Image/PNG" matches after lower-casing.
	 */
	public static boolean isViewMediaIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Set<String> cate = intent.getCategories();
			String mimeType = intent.getType();
			if (mimeType != null && "android.intent.action.VIEW".equals(action) && cate != null && cate.size() == 1 && cate.contains("android.intent.category.DEFAULT")) {
				mimeType = mimeType.toLowerCase();
				for (String prefix : MEDIA_MIME_PREFIXES) {
					if (mimeType.startsWith(prefix)) {
						return true;
					}
				}
			} else if ("android.intent.action.VIEW".equals(action)) {

				return true;
			}
		}
		return false;
	}


	/**
	 * Uri equality compares whole URIs, so a single-item URI under the images collection, with an
	 * id appended, does not match.
	 */
	public static boolean isPickImageUri(Intent intent) {
		// Action is ACTION_PICK and the data is the external images URI
		boolean res = false;
		try {
			if (intent != null && Intent.ACTION_PICK.equals(intent.getAction())) {
				Uri data = intent.getData();
				if (data != null && data.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
					res = true;
				}
			}
		} catch (Exception e) {
			ErrorLogger.log("", e, "ChooserActivity");
		}
		return res;
	}


	/**
	 * Note the argument order (target before host), which differs from the package-URI rewriters
	 * below. True is returned only for the channel-settings action, even when the channel id is
	 * left unchanged.
	 */
	public static boolean rewriteChannelNotificationIntent(Intent intent, String targetName, String hostName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				String action = intent.getAction();
				if (Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS.equals(action)) {
					// The package extra is set to the target package.
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, targetName);

					String channelId = intent.getStringExtra(Settings.EXTRA_CHANNEL_ID);
					// An empty or missing channel id is left alone. A failure in the channel
					// lookup is logged and leaves the extra as it was.
					if (!TextUtils.isEmpty(channelId)) {
						try {
							if (!PluginPackageManager.getInstance().hasNotificationChannel(channelId)) {
								// Host "h" and channel "news" give "h_news"; ids that hasNotificationChannel
								// accepts are left as they are.
								channelId = hostName + "_" + channelId;
								intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
							}
						} catch (Exception e) {
							android.util.Log.e("ChooserActivity", "" + e);
						}
					}
					rewrite = true;
				} else if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(action)) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
						intent.putExtra(Settings.EXTRA_APP_PACKAGE, targetName);
					} else {
						int apiLevel = Build.VERSION.SDK_INT;
						intent.putExtra("app_package", targetName);
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}


	/**
	 * Arguments are host then target. The data URI is replaced only when it equals "package:" plus
	 * the target name exactly. For example, with target "com.a" and host "com.h", "package:com.a"
	 * becomes "package:com.h", while "package:com.b" or a null data is left unchanged and gives
	 * false.
	 */
	public static boolean rewriteAppDetailsIntent(Intent intent, String hostname, String targetName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {

					Uri data = intent.getData();
					Uri targetUri = Uri.parse("package:" + targetName);
					if (data != null && data.equals(targetUri)) {
						Uri hostUri = Uri.parse("package:" + hostname);
						intent.setData(hostUri);
						rewrite = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}

	/**
	 * Same exact-match rewrite of the package URI from target to host as rewriteAppDetailsIntent,
	 * for the unknown-app-sources settings action.
	 */
	public static boolean rewriteUnknownSourcesIntent(Intent intent, String hostname, String targetName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(intent.getAction())) {
					Uri data = intent.getData();
					Uri targetUri = Uri.parse("package:" + targetName);
					if (data != null && data.equals(targetUri)) {
						Uri hostUri = Uri.parse("package:" + hostname);
						intent.setData(hostUri);
						rewrite = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}

	/**
	 * Rewrite the ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS intent.
	 * The authority in package URI is changed from target package name to host package name.
	 *
	 * @param intent Original intent
	 * @return flag to tell if the intent is rewrite or not.
	 */
	public static boolean rewriteBatteryOptimizationIntent(Intent intent, String hostname, String targetName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				// The action must match exactly; any other action returns false without touching
				// the data.
				if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction())) {
					Uri data = intent.getData();
					Uri targetUri = Uri.parse("package:" + targetName);
					if (data != null && data.equals(targetUri)) {
						Uri hostUri = Uri.parse("package:" + hostname);
						intent.setData(hostUri);
						rewrite = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}

	/**
	 * Rewrite the ACTION_MANAGE_WRITE_SETTINGS intent from the target package URI to the host package URI.
	 */
	public static boolean rewriteWriteSettingsIntent(Intent intent, String hostname, String targetName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				// Only a data URI equal to the target's package URI is swapped for the host's.
				if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(intent.getAction())) {
					Uri data = intent.getData();
					Uri targetUri = Uri.parse("package:" + targetName);
					if (data != null && data.equals(targetUri)) {
						Uri hostUri = Uri.parse("package:" + hostname);
						intent.setData(hostUri);
						rewrite = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}

	/**
	 * Rewrite the ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION intent.
	 * The authority in package URI is changed from target package name to host package name.
	 *
	 * @param intent Original intent
	 * @return flag to tell if the intent is rewrite or not.
	 */
	public static boolean rewriteAllFilesAccessIntent(Intent intent, String hostname, String targetName) {
		boolean rewrite = false;
		if (intent != null) {
			try {
				// Exceptions are logged and leave the result false, so a partial rewrite is never
				// reported as done.
				if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction())) {
					Uri data = intent.getData();
					Uri targetUri = Uri.parse("package:" + targetName);
					if (data != null && data.equals(targetUri)) {
						Uri hostUri = Uri.parse("package:" + hostname);
						intent.setData(hostUri);
						rewrite = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return rewrite;
	}


	public static boolean handlePermissionRequest(Intent intent, Object[] args, final int index) {
		boolean handled = false;

		if (intent != null && index > 0) {
			try {
				if (index < args.length && args[index] instanceof String) {
					String targetPackage = (String) args[index];
					if (targetPackage != null && targetPackage.startsWith("@android:requestPermissions:")) {
						String[] requestPermissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
						PermissionRequester.of(null, null, null).request(requestPermissions);
						handled = true;
					}
				}
			} catch (Exception e) {
				ErrorLogger.log("", e, "ChooserActivity");
			}
		}
		return handled;
	}


	/**
	 * Returns true for any ACTION_SEND intent with a non-null type. URIs are redirected for userId
	 * only when the type starts with a media prefix. For example, "text/plain" returns true
	 * without redirection, while "image/jpeg" is redirected and also returns true.
	 */
	public static boolean routeSendIntent(int userId, Context context, Intent intent) {
		boolean sendIntent = false;
		boolean image = false;

		if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_SEND) && intent.getType() != null) {
			sendIntent = true;
			String mimeType = intent.getType().toLowerCase();
			for (String prefix : MEDIA_MIME_PREFIXES) {
				if (mimeType.toLowerCase().startsWith(prefix)) {
					image = true;
					break;
				}
			}
		}
		if (image) {
			lanrovex.UriRedirector.redirectIntentUris(userId, context, intent);
		}
		return sendIntent;
	}


	/**
	 * The component is cleared so the adapter resolves the intent implicitly. With several targets
	 * a list dialog is shown. With exactly one, the target is launched and the activity finishes
	 * without a dialog. With none, a message dialog is shown. Cancelling either dialog finishes
	 * the activity.
	 */
	private void showChooserDialog(Intent target, CharSequence text, Intent[] initialIntents) {
		target.setComponent(null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(text);
		adapter = new TargetAdapter(this, target, initialIntents);
		int count = adapter.getCount();
		if (count > 1) {
			builder.setAdapter(adapter, this);
		} else if (count == 1) {
			Intent onlyTargetIntent = adapter.createTargetIntent(0);
			launchTargetIntent(onlyTargetIntent);
			finish();
			return;
		} else {
			builder.setMessage(R.string.choose_empty);
		}
		AlertDialog dialog = builder.show();
		dialog.setOnCancelListener(this);
		dialog.show();

	}

	/**
	 * Cancelling the dialog ends the chooser without launching anything.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	/**
	 * which is a position in the adapter's items, so initial intents come first, followed by the
	 * resolved targets in label-group order.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ResolveInfo ri = adapter.getResolveInfo(which);
		Intent intent = adapter.createTargetIntent(which);
		if (intent != null) {

			// The chosen intent's URIs are redirected for userId before anything is launched.
			lanrovex.UriRedirector.redirectIntentUris(userId, this, intent);
			IntentFilter filter = new IntentFilter();
			String action = intent.getAction();
			if (action != null) {
				filter.addAction(action);
			}
			Set<String> categories = intent.getCategories();
			if (categories != null) {
				for (String category : categories) {
					filter.addCategory(category);
				}
			}
			filter.addCategory("android.intent.category.DEFAULT");
			int cat = ri.match & IntentFilter.MATCH_CATEGORY_MASK;
			Uri data = intent.getData();
			if (cat == IntentFilter.MATCH_CATEGORY_TYPE) {
				String mimeType = intent.resolveType(this);
				if (mimeType != null) {
					try {
						filter.addDataType(mimeType);
					} catch (IntentFilter.MalformedMimeTypeException e) {
						Log.w("ChooserActivity", e);
						filter = null;
					}
				}
			}

			if (filter != null && data != null && data.getScheme() != null &&
					(cat != IntentFilter.MATCH_CATEGORY_TYPE || !"file".equals(data.getScheme()) && !"content".equals(data.getScheme()))) {
				filter.addDataScheme(data.getScheme());

				IntentFilter df = ri.filter;
				if (df != null) {
					for (Iterator<IntentFilter.AuthorityEntry> aIt = df.authoritiesIterator();
					     aIt != null && aIt.hasNext(); ) {
						IntentFilter.AuthorityEntry entry = aIt.next();
						if (entry.match(data) >= 0) {
							int port = entry.getPort();
							filter.addDataAuthority(entry.getHost(),
									port >= 0 ? Integer.toString(port) : null);
							break;
						}
					}

					for (Iterator<PatternMatcher> pIt = df.pathsIterator();
					     pIt != null && pIt.hasNext(); ) {
						PatternMatcher p = pIt.next();
						String path = data.getPath();
						if (path != null && p.match(path)) {
							filter.addDataPath(p.getPath(), p.getType());
							break;
						}
					}
				}
			}
		}

		// The activity finishes after the click whether or not an intent was built.
		if (intent != null) {
			launchTargetIntent(intent);
		}
		finish();
	}

	/**
	 * Any exception, including one from an intent without a component, is swallowed, and nothing
	 * is started.
	 */
	private void launchTargetIntent(Intent realTargetIntent) {
		try {
			boolean launch_super = false;
			if (realTargetIntent != null) {
				ComponentName c = realTargetIntent.getComponent();
				String pkgName = c.getPackageName();
				// launch_super is the negation of isPackageInstalled for the target package and userId. When
				// it is false the intent is wrapped for a stub activity; otherwise it is started
				// directly after UriRedirector.
				launch_super = !PluginPackageManager.getInstance().isPackageInstalled(pkgName, userId);
			}
			if (!launch_super) {
				// The stub is resolved from the target's ActivityInfo. If no stub is found,
				// nothing is started.
				ActivityInfo targetActivityInfo = PluginPackageManager.getInstance().resolveActivityInfo(-1, realTargetIntent, 0, userId);
				ActivityInfo stubInfo = PluginPackageManager.getInstance().resolveProxyActivity(targetActivityInfo, realTargetIntent, null, -1, userId);
				if (stubInfo != null) {
					ComponentName stubComponent = new ComponentName(stubInfo.packageName, stubInfo.name);
					Intent stubIntent = new Intent();
					stubIntent.setComponent(stubComponent);
					// The stub carries a copy of the real intent under
					// "com.dralerio.droidplugin.OldIntent", the target ActivityInfo under
					// "target_info", and the target class name as its action.
					Intent i = new Intent(realTargetIntent);
					stubIntent.putExtra("com.dralerio.droidplugin.OldIntent", i);
					stubIntent.addFlags(stubInfo.launchMode);
					stubIntent.setAction(targetActivityInfo.name);
					stubIntent.putExtra("target_info", targetActivityInfo);
					// The type joins the copy's filterHashCode and the target process name. For
					// example, hash 12345 and process "com.a" give "12345/com.a".
					stubIntent.setType("" + i.filterHashCode() + "/" + targetActivityInfo.processName);
					startActivity(stubIntent);
				}
			} else {
				// The type is read before UriRedirector and set back together with the data afterwards, so
				// the intent keeps its original MIME type.
				String type = realTargetIntent.getType();
				lanrovex.UriRedirector.redirectIntentUris(userId, this, realTargetIntent);
				realTargetIntent.setDataAndType(realTargetIntent.getData(), type);
				startActivity(realTargetIntent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every exit path calls super.onCreate exactly once, as Activity requires. superCreated stops
	 * the catch block from calling it a second time after it has already run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean superCreated = false;
		try {
			Intent intent = getIntent();
			userId = intent.getIntExtra("USER_ID", 0);
			chosenComponentSender = (IntentSender) SecExtraUtil.getParcelableExtra(intent, Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
			Parcelable targetParcelable = SecExtraUtil.getParcelableExtra(intent, Intent.EXTRA_INTENT);
			// A missing or non-Intent EXTRA_INTENT ends the activity at once without showing a
			// chooser.
			if (!(targetParcelable instanceof Intent)) {
				finish();
				super.onCreate(null);
				return;
			}
			Intent target = (Intent) targetParcelable;
			CharSequence title = SecExtraUtil.getCharSequenceExtra(intent, Intent.EXTRA_TITLE);
			if (title == null) {
				// The default title comes from R.string.choose when the caller gave none.
				title = getResources().getText(R.string.choose);
			}
			Intent[] initialIntents = null;
			Parcelable[] initialParcelables = SecExtraUtil.getParcelableArrayExtra(intent, Intent.EXTRA_INITIAL_INTENTS);
			if (initialParcelables != null) {
				initialIntents = new Intent[initialParcelables.length];
				for (int i = 0; i < initialParcelables.length; i++) {
					// A single non-Intent element in EXTRA_INITIAL_INTENTS aborts the whole
					// chooser instead of skipping that element.
					if (!(initialParcelables[i] instanceof Intent)) {
						finish();
						super.onCreate(null);
						return;
					}
					initialIntents[i] = (Intent) initialParcelables[i];
				}
			}
			super.onCreate(savedInstanceState);
			superCreated = true;
			showChooserDialog(target, title, initialIntents);
		} catch (Throwable e) {
			android.util.Log.e("ChooserActivity", "onCreate failed", e);
			if (!superCreated) {
				super.onCreate(null);
			}
			finish();
			return;
		}
	}

	/**
	 * One resolved component with parallel lists: the entry at each index in intents belongs to
	 * the entry at the same index in resolveInfos.
	 */
	public static final class ResolvedGroup {

		public final ComponentName component;
		public final List<Intent> intents = new ArrayList<Intent>();
		public final List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();

		public ResolvedGroup(ComponentName name, Intent intent, ResolveInfo resolveInfo) {
			this.component = name;
			addEntry(intent, resolveInfo);
		}

		public void addEntry(Intent intent, ResolveInfo info) {
			intents.add(intent);
			resolveInfos.add(info);
		}

		/**
		 * A negative index gives null; an index past the end throws from the list.
		 */
		public ResolveInfo getResolveInfo(int index) {
			return index >= 0 ? resolveInfos.get(index) : null;
		}
	}

	/**
	 * One row in the chooser. A null intent means createTargetIntent falls back to the adapter's
	 * base intent. icon is filled lazily by getView.
	 */
	public static final class DisplayTarget {

		public final CharSequence label;
		public final CharSequence subtitle;
		public Drawable icon;
		public final Intent intent;
		public final ResolveInfo resolveInfo;

		public DisplayTarget(ResolveInfo ri, CharSequence label, CharSequence subtitle, Intent intent) {
			this.resolveInfo = ri;
			this.label = label;
			this.subtitle = subtitle;
			this.intent = intent;
		}
	}

	/**
	 * Builds the ordered list of chooser rows. Explicit initial intents come first, followed by
	 * the queried activities, kept to the first result's priority and default flag and grouped by
	 * label.
	 */
	public class TargetAdapter extends BaseAdapter {

		public final LayoutInflater inflater;
		public final Context context;
		public final PackageManager packageManager;
		public final Intent baseIntent;
		public final Intent[] initialIntents;
		public final List<DisplayTarget> items;
		/**
		 * Starts as the same list as localGroups. It is replaced by a copy before the first
		 * removal, so it keeps every queried group while localGroups is trimmed.
		 */
		public List<ResolvedGroup> groups;

		public TargetAdapter(Context context, Intent intent, Intent[] initialIntents) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The query uses the caller's intent, while baseIntent is a component-free copy used
			// for building launch intents.
			this.baseIntent = new Intent(intent);
			this.baseIntent.setComponent(null);
			this.initialIntents = initialIntents;
			this.packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			items = new ArrayList<DisplayTarget>();
			List<ResolvedGroup> localGroups = null;
			// Group the resolved activities by component
			if (resolveInfos != null) {
				localGroups = new ArrayList<ResolvedGroup>();
				this.groups = localGroups;
				collectGroups(localGroups, intent, resolveInfos);
			}

			if (localGroups != null) {
				int groupCount = localGroups.size();
				if (groupCount > 0) {
					// Drop the targets whose priority or default flag differs from the first one
					ResolveInfo alwaysBest = localGroups.get(0).getResolveInfo(0);
					// At the first group whose first ResolveInfo differs from the first group's in
					// priority or isDefault, that group and every later one are removed. For
					// example, priorities 0, 0, -1, 0 keep only the first two.
					for (int index = 1; index < groupCount; index++) {
						ResolveInfo look = localGroups.get(index).getResolveInfo(0);
						if (alwaysBest.priority != look.priority || alwaysBest.isDefault != look.isDefault) {
							while (index < groupCount) {
								if (groups == localGroups) {
									groups = new ArrayList<ResolvedGroup>(localGroups);
								}
								localGroups.remove(index);
								groupCount--;
							}
							break;
						}
					}
				}

				// The explicitly given initial intents come first
				if (this.initialIntents != null) {
					for (int index = 0; index < this.initialIntents.length; index++) {
						Intent initialIntent = this.initialIntents[index];
						if (initialIntent != null) {
							// Initial intents that resolve to no activity are logged and skipped.
							// The rest get a synthetic ResolveInfo.
							ActivityInfo activityInfo = initialIntent.resolveActivityInfo(ChooserActivity.this.getPackageManager(), 0);
							if (activityInfo == null) {
								Log.w(TAG, "No activity found for " + initialIntent);
							} else {
								ResolveInfo resolveInfo = new ResolveInfo();
								resolveInfo.activityInfo = activityInfo;
								// For a LabeledIntent, the source package, label, non-localized
								// label and icon are copied so that loadLabel uses them.
								if (initialIntent instanceof LabeledIntent) {
									LabeledIntent labeledIntent = (LabeledIntent) initialIntent;
									resolveInfo.resolvePackageName = labeledIntent.getSourcePackage();
									resolveInfo.labelRes = labeledIntent.getLabelResource();
									resolveInfo.nonLocalizedLabel = labeledIntent.getNonLocalizedLabel();
									resolveInfo.icon = labeledIntent.getIconResource();
								}
								this.items.add(new DisplayTarget(resolveInfo, resolveInfo.loadLabel(packageManager), null, initialIntent));
							}
						}
					}
				}

				if (groupCount > 0) {
					// Add the resolved targets, grouped by consecutive equal labels
					ResolvedGroup startGroup = localGroups.get(0);
					ResolveInfo startInfo = startGroup.getResolveInfo(0);
					CharSequence lastPackage = startInfo.loadLabel(packageManager);
					int start = 0;
					for (int index = 1; index < groupCount; index++) {
						// A null label falls back to the package name, both for the current run
						// and for each compared group.
						if (lastPackage == null) {
							lastPackage = startInfo.activityInfo.packageName;
						}
						ResolvedGroup resolvedGroup = localGroups.get(index);
						ResolveInfo resolveInfo = resolvedGroup.getResolveInfo(0);
						CharSequence look = resolveInfo.loadLabel(packageManager);
						if (look == null) {
							look = resolveInfo.activityInfo.packageName;
						}
						// A label change closes the run from start to index - 1. The final run is
						// closed after the loop.
						if (!look.equals(lastPackage)) {
							addGroupedTargets(localGroups, start, index - 1, startGroup, lastPackage);
							start = index;
							startGroup = resolvedGroup;
							startInfo = resolveInfo;
							lastPackage = look;
						}
					}
					addGroupedTargets(localGroups, start, groupCount - 1, startGroup, lastPackage);
				}
			}
		}

		public ResolveInfo getResolveInfo(int index) {
			return items.get(index).resolveInfo;
		}

		/**
		 * Builds a fresh copy of the row's own intent or of baseIntent, adds the forward-result
		 * and previous-is-top flags, and sets the component from the row's ActivityInfo. An index
		 * outside items throws.
		 */
		public final Intent createTargetIntent(int index) {
			Intent intent = null;
			if (items != null) {
				DisplayTarget target = items.get(index);
				final Intent source = target.intent != null ? target.intent : baseIntent;
				intent = new Intent(source);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				ComponentName componentName = new ComponentName(target.resolveInfo.activityInfo.applicationInfo.packageName, target.resolveInfo.activityInfo.name);
				intent.setComponent(componentName);
			}
			return intent;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled views are reused. Each row's icon is loaded once and cached on its
		 * DisplayTarget.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chooser_activity, parent, false);
			}
			DisplayTarget target = items.get(position);
			TextView element = (TextView) convertView.findViewById(R.id.app_label);
			ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
			element.setText(target.label);
			if (target.icon == null) {
				target.icon = loadTargetIcon(target.resolveInfo.activityInfo);
			}
			icon.setImageDrawable(target.icon);
			return convertView;
		}


		/**
		 * Each ResolveInfo joins the first group whose package and class name both match.
		 * Otherwise it starts a new group, so the order of first appearance is kept.
		 */
		private void collectGroups(List<ResolvedGroup> groups, Intent baseIntent, List<ResolveInfo> ris) {
			final int resultCount = ris.size();
			final int groupCount = groups.size();

			for (int i = 0; i < resultCount; i++) {
				ResolveInfo resolveInfo = ris.get(i);
				boolean found = false;
				for (int ii = 0; ii < groups.size(); ii++) {
					ResolvedGroup resolvedGroup = groups.get(ii);
					if (matchesComponent(resolveInfo, resolvedGroup)) {
						resolvedGroup.addEntry(baseIntent, resolveInfo);
						found = true;
						break;
					}
				}
				if (!found) {
					groups.add(new ResolvedGroup(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), baseIntent, resolveInfo));
				}
			}
		}


		private boolean matchesComponent(ResolveInfo resolveInfo, ResolvedGroup group) {
			ActivityInfo activityInfo = resolveInfo.activityInfo;
			return activityInfo.packageName.equals(group.component.getPackageName()) && activityInfo.name.equals(group.component.getClassName());
		}


		/**
		 * Adds the rows for groups start through last, all of which share one label.
		 */
		private void addGroupedTargets(List<ResolvedGroup> groups, int start, int last, ResolvedGroup ri, CharSequence lastPackage) {
			final boolean useGroup = last - start + 1 == 1;
			// A run of one group gives a single row with its label and no subtitle.
			if (useGroup) {
				ResolveInfo resolveInfo = ri.getResolveInfo(0);
				// Simple case: no grouping.
				items.add(new DisplayTarget(resolveInfo, lastPackage, null, null));
			} else {
				// Several targets share the same label.
				ResolveInfo resolveInfo = ri.getResolveInfo(0);
				CharSequence n = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager);
				boolean bound = n == null;

				// Check whether the application labels in this range are distinct.
				if (!bound) {
					HashSet<CharSequence> allSet = new HashSet<CharSequence>();
					allSet.add(n);
					for (int ii = start + 1; ii <= last; ii++) {
						ResolvedGroup r2 = groups.get(ii);
						ResolveInfo info2 = r2.getResolveInfo(0);
						CharSequence n2 = info2.activityInfo.applicationInfo.loadLabel(packageManager);
						if (n2 == null || allSet.contains(n2)) {
							break;
						}
						allSet.add(n2);
					}
					allSet.clear();
				}

				// With several groups under one label, each still gets its own row, with its
				// package name as the subtitle. For example, two "Share" activities from packages
				// a and b give rows "Share"/a and "Share"/b.
				for (int ii = start; ii <= last; ii++) {
					ResolveInfo ri2 = groups.get(ii).getResolveInfo(0);
					items.add(new DisplayTarget(ri2, ri2.loadLabel(packageManager), ri2.activityInfo.packageName, null));
				}
			}
		}

		/**
		 * Loads the icon from the target app's resources. Any failure or null result falls back to
		 * R.drawable.share_app_icon.
		 */
		private Drawable loadTargetIcon(ActivityInfo info) {
			Drawable dr = null;
			try {
				final Resources res = packageManager.getResourcesForApplication(info.applicationInfo);
				dr = res.getDrawable(info.getIconResource());
			} catch (Exception e) {
			}
			if (dr == null) {
				dr = context.getResources().getDrawable(R.drawable.share_app_icon);
			}
			return dr;
		}
	}
}
