package com.valtarel.fenshen.ui.disguise;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.data.DisguiseInfo;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AppEntry;
import app.core.DisguiseResultListener;
import app.core.DockerPluginManager;
import app.core.ShortcutCreator;
import app.core.ShortcutHelper;

/**
 * The added apps' copies with their disguise: the name and icon each shows, and the device it is
 * seen as (DisguiseInfo; no other device is set for a copy, so it is this one). A row opens the
 * disguise screen, whose answer refreshes the list (DisguiseResultListener); its button puts the
 * copy on the home screen as it shows (ShortcutCreator).
 */
public class DeviceDisguiseActivity extends BaseActivity {
    public LinearLayout listView;
    public ShortcutCreator shortcutCreator;
    public final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new DisguiseResultListener(this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_disguise);
        listView = findViewById(R.id.disguise_list);
        shortcutCreator = new ShortcutCreator(this);
        updateList(this);
    }

    public static void updateList(final DeviceDisguiseActivity activity) {
        activity.listView.removeAllViews();
        DisguiseInfo device = new DisguiseInfo();
        device.setBrandName(Build.BRAND);
        device.setModel(Build.MODEL);
        PackageManager pm = activity.getPackageManager();
        for (final AppEntry entry : DockerPluginManager.getInstance().getPlugins(activity)) {
            View row = LayoutInflater.from(activity).inflate(R.layout.item_device_disguise, activity.listView, false);
            ((ImageView) row.findViewById(R.id.disguise_item_icon)).setImageDrawable(entry.icon);
            ((TextView) row.findViewById(R.id.disguise_item_name)).setText("1".equals(entry.subtitle) ? entry.label : entry.label + " " + entry.subtitle);
            ((TextView) row.findViewById(R.id.disguise_item_device)).setText(activity.getString(R.string.disguise_device, device.getBrandName(), device.getModel()));
            String appName = entry.name;
            try {
                appName = pm.getApplicationInfo(entry.name, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // The app left the device; its copy goes by its package name.
            }
            final String ownName = appName;
            row.setOnClickListener(v -> activity.detailLauncher.launch(IconDisguiseDetailActivity.createIntent(activity, entry.name, ownName,
                    entry.userId, TextUtils.equals(ownName, entry.label) ? null : entry.label, entry.iconName)));
            row.findViewById(R.id.disguise_item_shortcut).setOnClickListener(v -> activity.shortcutCreator.createShortcut(entry.name, entry.label,
                    entry.icon, 0, false, ShortcutHelper.formatKey(entry.name, entry.userId)));
            activity.listView.addView(row);
        }
    }
}
