package com.valtarel.fenshen.ui.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.StatusBarUtil;

/**
 * The about screen: the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(R.layout.activity_about);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
