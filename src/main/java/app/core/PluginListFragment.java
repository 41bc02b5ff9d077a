/*
 * Shows the installed plugin apps in a three-column grid and keeps it current. loadApkList scans
 * on a worker thread and showApps binds the result; reloads come from install completion, member
 * broadcasts, or the dataChanged flag that the badge observer sets and onResume or
 * setUserVisibleHint consume. Adding an app runs AddAppActivity through addAppLauncher, then
 * installPackage passes this fragment to PluginInstaller2 as listener, so onInstalled dismisses
 * any loading dialog and rescans. onCreateView registers the observer and receivers that
 * onDestroyView releases, and onResume also runs the install-confirm and permission-tip checks.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.qreward.QRewardSdk;
import com.valtarel.fenshen.ui.apps.AddAppActivity;
import com.valtarel.fenshen.ui.main.AnimationHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginListFragment extends Fragment implements AppListView, PluginInstaller2.InstallListener, MenuHost {
    public static final String TAG = PluginListFragment.class.getSimpleName();
    /**
     * Preference set true the first time checkPermissions runs with plugins present, so the
     * apply-permission tip is shown once per install of the app.
     */
    public static final String PREF_IS_APPLY_PERMISSION = "is_apply_permission";
    public View rootView;
    public View permissionTip;
    public PluginAdapter adapter;
    /**
     * Set with awaitingInstall by setPendingPlugin and cleared by onResume when the plugin app
     * turns out not to be installed.
     */
    public AppEntry pendingPlugin;
    public ProgressListener listener;
    public boolean visibleToUser = false;
    public boolean awaitingInstall = false;
    /**
     * Volatile because it is written from the observer callback and the scanner thread and read on
     * the main thread.
     */
    public volatile boolean dataChanged = false;
    public LoadingDialog loadingDialog = null;
    public BroadcastReceiver memberReceiver;
    public BroadcastReceiver installReceiver;
    /**
     * Registered as a field initializer so it exists during construction, as the activity-result
     * API requires.
     */
    public ActivityResultLauncher<Intent> addAppLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback() {
        @Override
        public void onActivityResult(Object result) {
            ActivityResult rt = (ActivityResult) result;
            if (rt.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            Intent data = rt.getData();
            if (data == null) {
                return;
            }
            final String packageName = BundleUtil.getStringExtra(data, "pkg");
            final String alias = BundleUtil.getStringExtra(data, "appName");
            // Stays 1 when the extra is absent or reading it throws.
            int count = 1;
            try {
                count = data.getIntExtra("count", 1);
            } catch (Exception e) {
            }
            if (TextUtils.isEmpty(packageName)) {
                BundleUtil.showToast("packageName 为空");
                return;
            }
            // The loading dialog appears only while the pre-installer still has installs in
            // progress; it cannot be cancelled and onInstalled dismisses it.
            if (PluginPreInstaller.getInstance(getContext()).hasInstallingPlugins()) {
                loadingDialog = new LoadingDialog(getContext(), 2131689648);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
            installPackage(PluginListFragment.this, packageName, alias, count);
        }
    });

    /**
     * With a null handler the callback comes on a background thread; it only marks the list stale,
     * and the rescan waits until the fragment is resumed or made visible.
     */
    public ContentObserver badgeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "onChange " + selfChange);
            dataChanged = true;
        }
    };

    public PluginListFragment() {
    }

    /**
     * Scans on a worker thread and binds on the UI thread. Nothing runs if there is no activity or
     * it is finishing. The stale flag clears before the scan starts, so a change during the scan
     * stays pending.
     */
    public void loadApkList() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return;
        new Thread("ApkScanner") {
            @Override
            public void run() {
                dataChanged = false;
                final List<AppItem> ai = BundleUtil.scanApks(activity);
                // The scan result is posted back because showApps touches the adapter, which must
                // run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showApps(ai);
                    }
                });

            }
        }.start();
    }

    public final void updateTipText() {
        // The top tip text depends on member status; nothing is set before onCreateView has
        // created rootView.
        if (((MemberManager) MemberManager.getInstance()).isMemStatusAbove3()) {
            if (rootView != null) {
                ((TextView) rootView.findViewById(R.id.top_tip)).setText(R.string.tip_add_first_4);
            }
        } else {
            if (rootView != null) {
                ((TextView) rootView.findViewById(R.id.top_tip)).setText(R.string.tip_add_first_2);
            }

        }
    }

    public void onAddClick(View v) {
        ReportClient.countReport("sk_add_click");
        Activity context = getActivity();
        // The tapped view is the shared element for the "add_new_plugin" transition into
        // AddAppActivity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, v, "add_new_plugin");
        Intent intent = new Intent(context, AddAppActivity.class);
        // When the view is a group, the left offset of its first child is passed as the "left"
        // extra.
        if (v instanceof ViewGroup) {
            int left = ((ViewGroup) v).getChildAt(0).getLeft();
            intent.putExtra("left", left);
        }
        addAppLauncher.launch(intent, options);
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        this.visibleToUser = visibleToUser;
        updateTipText();
        if (this.visibleToUser && dataChanged) {
            loadApkList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AnimationHolder.animationView != null) {
            if (AnimationHolder.animationView.isAnimating()) {
                AnimationHolder.animationView.cancelAnimation();
            }
            AnimationHolder.animationView = null;
        }
        DataPreloader.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterMemberReceiver(getActivity());
        Context context = getActivity();
        if (context != null && null != installReceiver) {
            // unregisterReceiver throws when the receiver is not registered, so a failure is
            // logged and teardown continues.
            try {
                context.unregisterReceiver(installReceiver);
            } catch (Throwable ex) {
                Log.e(TAG, ex.toString());
            }
        }
        getActivity().getContentResolver().unregisterContentObserver(badgeObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleToUser) {
            if (dataChanged) {
                loadApkList();
            }
            updateTipText();
            if (awaitingInstall) {
                // Cleared before the check, so each setPendingPlugin yields at most one confirm
                // dialog or failure report.
                awaitingInstall = false;
                Activity activity = getActivity();
                if (!(activity == null || activity.isFinishing())) {
                    // An installed plugin app opens InstallConfirmDialog and reports success;
                    // otherwise the pending plugin is dropped and failure is reported.
                    if (ApkUtils.isAppInstalled(activity, activity.getString(R.string.app_name_plugin))) {
                        new InstallConfirmDialog(getActivity(), new InstallResultCallback(this, activity)).show();
                        Map<String, String> props = new HashMap<>();
                        props.put("result", "success");
                        ReportClient.countReport("sk_install32_click", props);
                    } else {
                        awaitingInstall = false;
                        pendingPlugin = null;
                        Map<String, String> props = new HashMap<>();
                        props.put("result", "fail");
                        ReportClient.countReport("sk_install32_click", props);
                    }
                }
            }
        }

        Context context = getContext();
        boolean whiteList = PermissionUtils.isBatteryOptimizationIgnored(context);
        boolean ok = PermissionUtils.isBackgroundAllowed(context);
        // Treated as on unless background control is supported, so a device without it never shows
        // the tip because of this switch. Example: battery-whitelisted, background allowed,
        // unsupported, notifications off gives showTip true.
        boolean swtich = true;
        if (PermissionUtils.isBackgroundSupported()) {
            swtich = BundleUtil.getPrefBoolean("pref_key_permission_background_switch", false);
        }
        boolean notification = PermissionUtils.isNotificationEnabled(context);
        boolean showTip = !whiteList || !ok || !swtich || !notification;
        // The permission tip stays visible while any of the checks fails
        if (showTip) {
            permissionTip.setVisibility(View.VISIBLE);
        } else {
            permissionTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInstalled(String packageName, boolean success) {
        try {
            if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
        loadApkList();
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Passing the fragment as the listener is what routes the result back to onInstalled.
     */
    public static void installPackage(PluginListFragment fragment, String packageName, String alias, int copies) {
        PluginInstaller2.installPlugin(fragment.getActivity(), packageName, alias, copies, fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no live activity, so no receivers or observers are
        // registered in that case.
        final FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) return null;
        HandledActivityListener listener = new HandledActivityListener(activity, this);
        ActivityListeners.register(listener);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_plugin_list, container, false);
        RecyclerView appsView = rootView.findViewById(R.id.apps_view);

        appsView.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new PluginAdapter();
        appsView.setAdapter(adapter);

        View v = rootView.findViewById(R.id.add_view);
        v.setOnClickListener(new AddViewClickListener(this, activity));
        v = rootView.findViewById(R.id.menu_view);
        v.setOnClickListener(new MainMenuClickListener(this, activity, rootView));
        this.permissionTip = rootView.findViewById(R.id.tip_permission);
        this.permissionTip.setOnClickListener(view -> {
            Activity ac = getActivity();
            ac.startActivity(new Intent().setClassName(ac, "com.valtarel.fenshen.ui.permission.PermissionGuideActivity"));
        });
        rootView.findViewById(R.id.tip_select_mode).setOnClickListener(new SelectModeClickListener(this, activity));
        DataPreloader.setListener(new PreloadCallback(this, activity));
        // Observes the badge URI and its descendants, so any badge change marks the list stale.
        activity.getContentResolver().registerContentObserver(ProviderContract.BadgeUris.CONTENT_URI, true, this.badgeObserver);
        // The field stays null if registration throws, which makes onDestroyView skip
        // unregistering it.
        BadgeChangeReceiver receiver = null;
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qihoo.lanrovex.badge_change");
            BadgeChangeReceiver registered = new BadgeChangeReceiver();
            getContext().registerReceiver(registered, intentFilter);
            receiver = registered;
        } catch (Throwable e) {
            Log.e(TAG, e.toString());
        }
        this.installReceiver = receiver;
        registerMemberReceiver(activity);
        return rootView;
    }

    public void showApps(List<AppItem> items) {
        // Items that arrive before onCreateView has made the adapter are dropped.
        if (adapter != null) {
            // For VIP users a promo item is appended to the scanned list, so that list must accept
            // additions; a null list skips this and is bound as is.
            if (items != null && BundleUtil.isVip()) {
                items.add(new PromoItem(PluginApplication.getAppContext().getString(R.string.Conveniently_add_plugins_across_devices), 1, 2131558425));

                ReportClient.countReport("sk_newvip_iconshow");
                QRewardSdk.refresh();
            }
            adapter.bindData(this, items);
            adapter.notifyDataSetChanged();
        }
    }

    public void unregisterMemberReceiver(Context context) {
        // Both methods check the field, so repeated calls neither register twice nor unregister an
        // absent receiver.
        if (memberReceiver == null)
            return;
        LocalBroadcastManager.getInstance(context).unregisterReceiver(memberReceiver);
        memberReceiver = null;
    }

    public void registerMemberReceiver(Context context) {
        if (memberReceiver != null)
            return;
        memberReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FragmentActivity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                // The flag extra defaults to 0; every broadcast triggers a rescan, and flag 1 also
                // refreshes pay info.
                int flag = 0;
                try {
                    flag = intent.getIntExtra("flag", 0);
                } catch (Exception e) {
                }
                loadApkList();

                if (flag == 1) {
                    listenPluginChanges(activity);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(memberReceiver, new IntentFilter("act.exp.member"));
    }

    public void setPendingPlugin(AppEntry pendingPlugin) {
        // Arms the check in the next onResume that runs while the page is visible.
        this.pendingPlugin = pendingPlugin;
        awaitingInstall = true;
    }

    public final void checkPermissions(List<String> pluginPackagesView) {
        // First branch: the pref is unset and plugins exist. It shows the apply-permission tip,
        // posts ApplyPermissionTipTask three seconds later, and sets the pref even when the view
        // or activity is missing.
        boolean need = !BundleUtil.getPrefBoolean(PREF_IS_APPLY_PERMISSION, false) && (pluginPackagesView != null && pluginPackagesView.size() > 0);
        if (need) {
            Activity activity = getActivity();
            if (rootView != null && activity != null) {
                rootView.findViewById(R.id.tip_apply_permission).setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(new ApplyPermissionTipTask(this), 3 * 1000);
            }
            BundleUtil.setPrefBoolean(PREF_IS_APPLY_PERMISSION, true);

        } else {
            // Here need starts false; it becomes true only on the first check in the process, with
            // plugins installed, "never notify" unset and background not allowed, and then the
            // permission guide opens.
            FragmentActivity activity = getActivity();

            // The permission guide is offered at most once per process
            if (!PermissionUtils.checked) {
                PermissionUtils.checked = true;
                List<String> pluginpackages = ((DockerPluginManager) DockerPluginManager.getInstance()).getPluginPackageNames(activity);
                if (pluginpackages != null && pluginpackages.size() > 0) {
                    if (!BundleUtil.getPrefBoolean("pref_key_permission_never_notify", false) && !PermissionUtils.isBackgroundAllowed(activity)) {
                        need = true;
                    }
                }
            }
            if (need) {
                Activity ac = getActivity();
                ac.startActivity(new Intent().setClassName(ac, "com.valtarel.fenshen.ui.permission.PermissionGuideActivity"));
            }
        }

    }

    public void listenPluginChanges(FragmentActivity activity) {
        ((MemberManager) MemberManager.getInstance()).fetchPayInfo(new BridgeCallback() {

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onSuccess(String arg) {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PluginListFragment.this.updateTipText();
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the first type 0 entry whose name and user id match the broadcast, stores its new
     * badge count and redraws the list. Missing extras default to user 0 and count 0, and no
     * redraw happens when nothing matches.
     */
    public class BadgeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            if ("com.qihoo.lanrovex.badge_change".equals(ac)) {
                PluginAdapter ad = adapter;
                if (ad == null) return;
                String packageName = intent.getStringExtra("target_package_name");
                int userId = intent.getIntExtra("target_user_id", 0);
                int count = intent.getIntExtra("target_count", 0);
                boolean refresh = false;
                if (ad.items != null) {
                    for (AppItem item : ad.items) {
                        // Only type 0 entries are installed apps that carry a badge
                        if (item.getType() != 0) {
                            continue;
                        }
                        AppEntry info = (AppEntry) item;
                        if (info.name != null && info.name.equals(packageName) && info.userId == userId) {
                            info.badgeCount = count;
                            refresh = true;
                            break;
                        }
                    }
                    if (refresh) {
                        ad.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
