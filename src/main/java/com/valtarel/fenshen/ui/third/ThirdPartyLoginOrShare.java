package com.valtarel.fenshen.ui.third;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AppEntry;
import app.core.DockerPluginManager;
import app.core.LoginExpiredGuideListener;
import app.core.MemberManager;
import app.core.StatusBarUtil;
import app.core.VipExpiredDialog;

/**
 * The copy picker of a clone's share, login or pay request (GangplankActivity starts it for a
 * result, MSDocker.thirdSelectAppActivity): the copies of the target app in the engine, one per
 * user, and the app on the device itself. The pick goes back with result code 10001 as the action
 * "com.qihoo.magic.ThirdPartyLoginOrShare" with the copy's package, user (-100 for the device's
 * own app) and name; leaving picks nothing. A login goes to another copy than the first only where
 * the membership allows logins; otherwise the VIP-expired dialog leads to the member page.
 */
public class ThirdPartyLoginOrShare extends BaseActivity {
    public static final String ACTION = "com.qihoo.magic.ThirdPartyLoginOrShare";
    public static final int RESULT_PICKED = 10001;
    /** The user that stands for the app on the device, outside the engine. */
    public static final int DEVICE_APP = -100;

    public String targetPackage;
    public boolean isLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(R.layout.activity_third_select);
        targetPackage = getIntent().getStringExtra("target_real_package_name");
        isLogin = getIntent().getBooleanExtra("is_login", false);
        boolean isPay = getIntent().getBooleanExtra("is_pay", false);

        String appName = targetPackage;
        ApplicationInfo deviceApp = null;
        PackageManager pm = getPackageManager();
        try {
            deviceApp = pm.getApplicationInfo(targetPackage, 0);
            appName = deviceApp.loadLabel(pm).toString();
        } catch (Exception e) {
            // only copies in the engine
        }
        ((TextView) findViewById(R.id.third_title)).setText(getString(isLogin ? R.string.third_title_login
                : isPay ? R.string.third_title_pay : R.string.third_title_share, appName));

        ViewGroup list = findViewById(R.id.third_list);
        for (AppEntry copy : DockerPluginManager.getInstance().getPlugins(this)) {
            if (copy.name.equals(targetPackage)) {
                addRow(list, getString(R.string.third_copy, copy.label, copy.subtitle), copy.icon, copy.label, copy.userId);
            }
        }
        if (deviceApp != null) {
            addRow(list, getString(R.string.third_device_app, appName), deviceApp.loadIcon(pm), appName, DEVICE_APP);
        }
        findViewById(R.id.third_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addRow(ViewGroup list, String text, Drawable icon, final String appName, final int userId) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_third_copy, list, false);
        ((TextView) row.findViewById(R.id.third_label)).setText(text);
        ((ImageView) row.findViewById(R.id.third_icon)).setImageDrawable(icon);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(appName, userId);
            }
        });
        list.addView(row);
    }

    public void pick(String appName, int userId) {
        MemberManager member = (MemberManager) MemberManager.getInstance();
        if (isLogin && userId != DEVICE_APP && !member.isLoginAllowed() && !member.isFirstInList(this, targetPackage, userId)) {
            new VipExpiredDialog(this, new LoginExpiredGuideListener(this)).show();
            return;
        }
        setResult(RESULT_PICKED, new Intent(ACTION).putExtra("target_package_name", targetPackage)
                .putExtra("target_user_id", userId).putExtra("target_app_name", appName));
        finish();
    }
}
