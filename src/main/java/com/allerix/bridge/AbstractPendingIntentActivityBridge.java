/*
 * Turns a launch that arrives through a pending intent into a real activity start inside the
 * plugin environment. distributeActivityPendingIntent unpacks the type, flags, calling-info
 * bundle, options bundle and wrapped original intent from the start intent, merges them into one
 * bundle and passes them to dealIntent. If calling info is present, the request goes to the plugin
 * package manager (non-negative request code), or the original intent is rebuilt and launched
 * through a proxy activity (negative request code). If it is absent, the original intent takes the
 * incoming intent's action, data and extras and is started through the plugin package manager, or
 * through the system if it does not resolve. Each package-manager call receives the shared userId
 * field.
 */
package com.allerix.bridge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.internal.os.ParcelBinder;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

public abstract class AbstractPendingIntentActivityBridge extends Activity {
	/**
	 * User id given to every PluginPackageManager call below; starts at 0 and nothing in this
	 * class changes it.
	 */
	public int userId = 0;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void dealIntent(int type, Intent oldIntent, Intent intent, Bundle bundle, boolean isStartActivity) throws RemoteException {
		if (oldIntent == null || bundle == null) {
			return;
		}
		Bundle callingInfo = bundle;

		// The token is read and then taken out of the bundle, so the bundle that is logged and
		// passed on no longer carries it.
		ParcelBinder binder = (ParcelBinder) bundle.getParcelable("com.allerix.bridge.pending.calling.activity.token");
		bundle.remove("com.allerix.bridge.pending.calling.activity.token");

		Log.i("AbstractPendingIntentActivityBridge", "dealIntent intent:" + oldIntent.toString() + " calling bundle:"
				+ bundle.toString() + "  " + isStartActivity);


		if(isStartActivity){
			Log.i("AbstractPendingIntentActivityBridge", "dealIntent requestCode:"
					+ bundle.getInt("com.allerix.bridge.pending.calling.requestcode"));

			// The original intent goes back into the bundle so dealPendingIntent receives it along
			// with the calling info.
			bundle.putParcelable("com.dralerio.droidplugin.OldIntent", oldIntent);

			// Casting get() to int unboxes, so this key must be present on this branch; a missing
			// key throws instead of defaulting.
			int requestcode = (int) bundle.get("com.allerix.bridge.pending.calling.requestcode");

			// A request code of 0 or more is handed to dealPendingIntent with the caller's pid and
			// token, and nothing happens if the token is missing; a negative code rebuilds and
			// starts the intent here.
			if (requestcode >= 0) {
				if (binder != null) {
					PluginPackageManager.getInstance().dealPendingIntent(type, bundle.getInt("com.allerix.bridge.pending.calling.pid"), binder.getIbinder(), bundle, userId);
				}
			} else {
				// callingInfo is the same merged bundle, so these reads see both the calling-info
				// keys and the option keys.
				Bundle options = callingInfo.getBundle("com.allerix.bridge.pending.get.options");
				Intent oIntent = callingInfo.getParcelable("com.dralerio.droidplugin.OldIntent");
				Intent filterIntent = (Intent) callingInfo.getParcelable("com.allerix.bridge.pending.calling.fillinintent");

				Bundle options2 = (Bundle) callingInfo.get("com.allerix.bridge.pending.calling.options");
				int mMask = (int) callingInfo.get("com.allerix.bridge.pending.calling.flagsmask");
				int mValues = (int) callingInfo.get("com.allerix.bridge.pending.calling.flagsvalues");
				int flags = (int) callingInfo.get("com.allerix.bridge.pending.get.flags");
				// fillIn copies fields from the fill-in intent into the original under the rules
				// of the given Intent.fillIn flags.
				oIntent.fillIn(filterIntent, flags);
				// the URI grant flags are never taken from the caller's mask
				mMask &= ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// Only bits inside the mask are replaced. Example: current flags 0x3, mask 0x2,
				// values 0x0 gives (0x3 & ~0x2) | 0 = 0x1.
				oIntent.setFlags((oIntent.getFlags() & ~mMask) | (mValues & mMask));

				// Resolves the rebuilt intent to an ActivityInfo; a null result, or a package not
				// installed for this user, skips the launch.
				ActivityInfo ai = PluginPackageManager.getInstance().resolveActivityInfo(-2, oIntent, 0, userId);


				ActivityInfo pluginai = null;
				if (ai != null && PluginPackageManager.getInstance().isPackageInstalled(ai.packageName, userId)) {
					IBinder token = null;
					if (binder != null) {
						token = binder.getIbinder();
					}
					// The stub activity returned here becomes the component of the new intent, and
					// the real intent travels inside it as an extra.
					pluginai = PluginPackageManager.getInstance().resolveProxyActivity(ai, oIntent, token, requestcode,userId);
					ComponentName componentName = new ComponentName(pluginai.packageName, pluginai.name);
					Intent pluginIntent = new Intent();
					Log.i("AbstractPendingIntentActivityBridge", "Activity Replace %s/%s by %s/%s", ai.packageName, ai.name, componentName.getPackageName(), componentName.getShortClassName());
					// Copies target_vuid from the intent that started this activity, using -1 when
					// it has none.
					pluginIntent.putExtra("target_vuid", this.getIntent().getIntExtra("target_vuid", -1));
					pluginIntent.setComponent(componentName);
					pluginIntent.putExtra("com.dralerio.droidplugin.OldIntent", oIntent);
					pluginIntent.addFlags(pluginai.launchMode);
					// The action carries the real activity name and the type joins the filter hash
					// and process name, e.g. hash 42 and process "p" give "42/p".
					pluginIntent.setAction(ai.name);
					pluginIntent.setType(String.valueOf(oIntent.filterHashCode()) + "/" + ai.processName);

					if (requestcode >= 0) {
						Log.w("AbstractPendingIntentActivityBridge", "dealIntent, startActivityForResult fail");
					} else {
						Log.i("AbstractPendingIntentActivityBridge", "dealIntent, startActivity successful");
						// Launches the proxy intent with the options bundle stored under the
						// get.options key.
						this.startActivity(pluginIntent, options);
					}
				}
			}
		}else{
			// Without calling info, an intent that does not resolve is started as it is through
			// the system.
			ActivityInfo ai = PluginPackageManager.getInstance().resolveActivityInfo(-2, oldIntent, 0, userId);
			if (ai == null) {
				this.startActivity(oldIntent);
				return;
			}
			IBinder token = null;
			if (binder != null) {
				token = binder.getIbinder();
			}

			// The incoming intent's action replaces the original's only when it is non-null, but
			// data and type are always replaced, including with null.
			String action = intent.getAction();
			if (action != null) {
				oldIntent.setAction(action);
			}
			oldIntent.setDataAndType(intent.getData(), intent.getType());
			Bundle optionsT = intent.getExtras();
			if (optionsT != null) {
				// Bridge bookkeeping keys are removed so only the caller's own extras are merged
				// into the original intent.
				optionsT.remove("target_vuid");
				optionsT.remove("com.dralerio.droidplugin.target.pkgname");
				optionsT.remove("com.dralerio.droidplugin.OldIntent");
				optionsT.remove("com.allerix.bridge.pending.get.flags");
				optionsT.remove("com.allerix.bridge.pending.get.requestcode");
				optionsT.remove("com.allerix.bridge.pending.get.options");
				optionsT.remove("com.allerix.bridge.pending.get.type");
				if (optionsT.size() > 0) {
					// A failure while merging extras is logged and the start still goes ahead
					// without them.
					try {
						oldIntent.putExtras(optionsT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			oldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle bundle2 = new Bundle();
			bundle2.putBoolean("from_notification",true);
			// getInt returns 0 when no request code was stored; the extra options only carry the
			// from_notification marker.
			PluginPackageManager.getInstance().startActivity(oldIntent, token, bundle.getInt("com.allerix.bridge.pending.calling.requestcode"),bundle2, userId);
		}
	}

	/**
	 * Later putAll calls overwrite earlier keys, so option values beat calling-info values, and
	 * either can replace the flags entry put first.
	 */
	public void distributeActivityPendingIntent(Intent start){
		int type = start.getIntExtra("com.allerix.bridge.pending.get.type", 0);
		int flags = start.getIntExtra("com.allerix.bridge.pending.get.flags", 0);

		Bundle callingInfo = start.getBundleExtra("com.allerix.bridge.pending.calling.info");
		Bundle bundle1 = start.getBundleExtra("com.allerix.bridge.pending.get.options");
		Intent oldIntent = start.getParcelableExtra("com.dralerio.droidplugin.OldIntent");

		Log.i("AbstractPendingIntentActivityBridge", "onCreate getBundle:" + (bundle1 != null ? bundle1.toString() : "null"));
		Bundle bundle = new Bundle();
		bundle.putInt("com.allerix.bridge.pending.get.flags", flags);

		if (callingInfo != null) {
			bundle.putAll(callingInfo);
		}
		if (bundle1 != null) {
			bundle.putAll(bundle1);
		}

		boolean isStartActivity = callingInfo != null;

		try {
			// A RemoteException from the package manager is only printed; the activity does not
			// report the failure.
			dealIntent(type, oldIntent, start, bundle, isStartActivity);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
