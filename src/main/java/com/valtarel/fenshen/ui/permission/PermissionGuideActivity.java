/*
 * Guides the user through up to four settings: battery optimization exemption, background running
 * (only where PermissionUtils reports support), notifications, and the phone-state runtime
 * permission. Each time the activity comes back to the foreground, onResume re-reads every state,
 * restyles its button and closes the guide once all are granted. Clicks open system or vendor
 * settings screens, or the runtime permission request. Background running has no system query, so
 * its state is a preference that the background button sets to true when tapped. The never-notify
 * toggle is also kept in preferences.
 */
package com.valtarel.fenshen.ui.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.BundleUtil;
import app.core.DeviceUtils;
import app.core.PermissionUtils;
import app.core.RomHelper;
import app.core.RomUtils;
import app.core.StringHelper;

/**
 * The views are kept in fields because onResume and onClick reach them after onCreate has looked
 * them up.
 */
public class PermissionGuideActivity extends BaseActivity implements View.OnClickListener {
    public Button batteryButton;
    public Button backgroundButton;
    public Button notificationButton;
    public Button phoneStateButton;
    public View neverNotifyView;

    /**
     * Request code matched in onRequestPermissionsResult to pick out the phone-state request.
     */
    private static final int REQUEST_PHONE = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_guide_layout);
        // Keeps the guide open when the user touches outside its window.
        setFinishOnTouchOutside(false);

        batteryButton = findViewById(R.id.battery);
        View backgroundDisplayView = findViewById(R.id.permission_background_container);
        backgroundButton = (Button) findViewById(R.id.permission_background);
        notificationButton = (Button) findViewById(R.id.permission_notification);
        phoneStateButton = (Button) findViewById(R.id.permission_phone_state);
        View closeView = findViewById(R.id.back);
        neverNotifyView = findViewById(R.id.never_notify);

        batteryButton.setOnClickListener(this);
        backgroundButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        phoneStateButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        neverNotifyView.setOnClickListener(this);

        // On unsupported devices the background row is hidden, and onResume leaves backgroundState
        // true, so it never blocks the auto-finish.
        if (!PermissionUtils.isBackgroundSupported()) {
            backgroundDisplayView.setVisibility(View.GONE);
        }

        // Restores the never-notify toggle, defaulting to unselected when the preference was never
        // written.
        neverNotifyView.setSelected(BundleUtil.getPrefBoolean(
                "pref_key_permission_never_notify", false));

        ReportClient.countReport("sk_main_alert");
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume also runs after the user returns from each settings screen opened by onClick,
        // so the buttons reflect what changed there.
        boolean batteryState = PermissionUtils.isBatteryOptimizationIgnored(this);
        setButtonState(batteryButton, batteryState);

        boolean notifyState = PermissionUtils.isNotificationEnabled(this);
        setButtonState(notificationButton, notifyState);

        // Defaults to true so that a device without background support can still reach the
        // all-granted finish.
        boolean backgroundState = true;
        if (PermissionUtils.isBackgroundSupported()) {
            // Reads the preference that onClick sets once the background button is tapped.
            // Reaching the vendor screen therefore counts as granted, whatever the user did there.
            backgroundState = BundleUtil.getPrefBoolean("pref_key_permission_background_switch", false);
            setButtonState(backgroundButton, backgroundState);
        }

        boolean phoneStateGranted = checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        setButtonState(phoneStateButton, phoneStateGranted);

        // Closes the guide only when all four states hold. For example, notifications still off
        // keeps it open with just that button active.
        if (batteryState && notifyState && backgroundState && phoneStateGranted) {
            finish();
        }
    }

    /**
     * A granted state disables the button and shows the bordered "open" style. An ungranted one
     * keeps it clickable with a filled background and white text.
     */
    public final void setButtonState(Button button, boolean granted) {
        button.setEnabled(!granted);
        if (granted) {
            button.setBackgroundResource(R.drawable.button_border);
            button.setTextColor(getResources().getColor(R.color.auth_get_code_fore));
            button.setText(R.string.device_manager_open);
        } else {
            button.setBackgroundResource(R.drawable.button_bg);
            button.setTextColor(Color.WHITE);
            button.setText(R.string.device_manager_close);
        }
    }

    @Override
    public void onClick(View v) {
        // R ids are not constants in this build, so the switch is an if chain.
        int id = v.getId();
        if (id == R.id.battery) {
                // Re-checked at click time because the state may have changed since the last
                // onResume.
                if (!PermissionUtils.isBatteryOptimizationIgnored(this)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The package URI names this app as the target of the exemption request.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        StringHelper.logError("", e, "PermissionManager");
                    }
                }
        } else if (id == R.id.permission_background) {
                String sysVersionCourse = "";

                if(RomUtils.isVivo()){//vivo手机
                    Pair<String, String> osInfo = DeviceUtils.getRomNameAndVersion();
                    sysVersionCourse = osInfo.second;

                    String romVersion = RomUtils.getSystemProperty("ro.vivo.os.build.display.id");
                    if("Funtouch OS_3.0 Lite".equals(romVersion)){
                    }

                    // Keeps the first three characters, or the whole string when it is one
                    // character long. "4.0.1" gives "4.0", "9" gives "9", "11.2" gives "11.", and
                    // a two-character "10" gives "" and falls to the default screen.
                    String systemRelease = "";
                    if (!TextUtils.isEmpty(sysVersionCourse)){
                        if (sysVersionCourse.length() >= 3){
                            systemRelease = sysVersionCourse.substring(0, 3);
                        }else if(sysVersionCourse.length() == 1){
                            systemRelease = sysVersionCourse;
                        }
                    }

                    int msgId = -1;
                    Intent intent;

                    // The listed releases open the iQOO power-saving manager. Every other release
                    // opens the vivo excessive-power screen.
                    if("3.1".equals(systemRelease) || "4.0".equals(systemRelease) || "9".equals(systemRelease)
                            || "11.".equals(systemRelease) || "12.".equals(systemRelease)){
                        intent = new Intent();
                        intent.setClassName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity");
                        msgId = R.string.pms_power_saving;
                    } else if (true) {//默认为这种情况
                        intent = new Intent();
                        intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
                        msgId = R.string.pms_excessive_power;
                    }

                    // The tip is shown before the launch attempt, with the app name filled into
                    // the string's format slot.
                    PermissionUtils.showTip(this, String.format(getString(msgId), getString(R.string.app_name_noration)));

                    // A failed launch is swallowed silently; the tip has already been shown.
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e){}

                } else if (RomUtils.isHuawei()) {
                    // 当前 app 的运行 rom
                    Pair<String, String> osInfo = DeviceUtils.getRomNameAndVersion();
                    // romName is stored in a RomHelper static field and read below to split type 1
                    // between two system manager packages.
                    RomHelper.romName = osInfo.first;
                    sysVersionCourse = osInfo.second;

                    // The version is cut to major.minor, so "9.1.0" becomes "9.1". The 4.x test
                    // compares strings lexicographically: "4.5" gives type 1, while "10.0" sorts
                    // before "4.0" and is matched by its own branch. A version that matches no
                    // branch leaves RomHelper.romType at whatever value it already had.
                    if (!TextUtils.isEmpty(sysVersionCourse) && sysVersionCourse.length() >= 3) {
                        String[] split = sysVersionCourse.split("\\.");
                        if (split.length >= 2) {
                            sysVersionCourse = split[0] + "." + split[1];
                        }
                        // 4.0 <= sysVersionCourse < 5.0
                        if ("4.0".compareTo(sysVersionCourse) <= 0 && "5.0".compareTo(sysVersionCourse) > 0) {
                            RomHelper.romType = 1;
                        } else if (sysVersionCourse.equals("5.0")) {
                            RomHelper.romType = 2;
                        } else if (sysVersionCourse.equals("5.1")) {
                            RomHelper.romType = 2;
                        } else if (sysVersionCourse.equals("8.0")) {
                            RomHelper.romType = 4;
                        } else if (sysVersionCourse.equals("8.1")) {
                            RomHelper.romType = 4;
                        } else if (sysVersionCourse.equals("9.0")) {
                            RomHelper.romType = 5;
                        } else if (sysVersionCourse.equals("9.1")) {
                            RomHelper.romType = 6;
                        } else if ("3.1".compareTo(sysVersionCourse) == 0) {
                            RomHelper.romType = 3;
                        } else if (sysVersionCourse.equals("8.2")) {
                            RomHelper.romType = 4;
                        } else if (sysVersionCourse.equals("10.0")) {
                            RomHelper.romType = 7;
                        } else if (sysVersionCourse.equals("10.1")) {
                            RomHelper.romType = 8;
                        } else if (sysVersionCourse.equals("11.0")) {
                            RomHelper.romType = 9;
                        } else if (sysVersionCourse.equals("11.1")) {
                            RomHelper.romType = 10;
                        }
                    }

                    try {
                        // The protect-app tip is the default. Type 1 on EmotionUI swaps in the 5.x
                        // text, and type 9 opens this app's details page with the auto-start text.
                        int msgId = R.string.pms_protect_app;
                        Intent intent = null;
                        if (RomHelper.romType == 1) {
                            if ("EmotionUI".equals(RomHelper.romName)) {
                                intent = new Intent();
                                intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                                msgId = R.string.pms_protect_app_5x;
                            } else {
                                intent = new Intent();
                                intent.setClassName("com.hihonor.systemmanager",
                                        "com.huawei.systemmanager.mainscreen.MainScreenActivity");
                            }
                        } else if (RomHelper.romType == 4 || RomHelper.romType == 6 || RomHelper.romType == 8) {
                            intent = RomHelper.getAppPermissionIntent();
                        } else if (RomHelper.romType == 7) {
                            intent = RomHelper.getAppPermissionIntent();
                        } else if (RomHelper.romType == 9) {
                            Uri packageURI = Uri.fromParts("package", getPackageName(), null);
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            msgId = R.string.pms_auto_start;
                        } else if (RomHelper.romType == 10) {
                            intent = RomHelper.getAppPermissionIntent();
                        }

                        // Any exception from here on, including from startActivity, falls into the
                        // empty catch below. In that case no tip is shown, because the tip only
                        // follows a launch that returned.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        if (msgId != -1) {
                            PermissionUtils.showTip(this, String.format(getString(msgId), getString(R.string.app_name_noration)));
                        }
                    } catch (Exception e) {
                    }
                } else if(RomUtils.isOppo()) {
                    Pair<String, String> osInfo = DeviceUtils.getRomNameAndVersion();
                    sysVersionCourse = osInfo.second;

                    Intent intent = null;
                    int msgId = -1;

                    // The 3.0–3.2 versions set the BundleUtil.romVersion static to 2. Only the
                    // fallback chain below reads it, and the value stays set for later clicks.
                    if(sysVersionCourse.startsWith("3.0") || sysVersionCourse.startsWith("3.1") || sysVersionCourse.startsWith("3.2")) {
                        BundleUtil.romVersion = 2;
                    }

                    // The versions listed here open the ROM intent with the auto-start manager
                    // tip. 5.1, 5.0 and romVersion 2 get the fallback intent, each with its own
                    // tip. Any other version leaves intent null and nothing opens. For example,
                    // "3.1.4" reaches the romVersion check and shows the undefined-case tip. Note
                    // that "7" must match exactly, while "7.1" is a prefix test.
                    if (sysVersionCourse.startsWith("5.2") || sysVersionCourse.startsWith("6.0") || sysVersionCourse.startsWith("6.7")
                            || sysVersionCourse.equals("7") || sysVersionCourse.startsWith("6.1")) {
                        intent = BundleUtil.buildRomIntent();
                        msgId = R.string.pms_auto_start_manager;
                    } else if (sysVersionCourse.equals("11.3")) {
                        intent = BundleUtil.buildRomIntent();
                        msgId = R.string.pms_auto_start_manager;
                    } else if (sysVersionCourse.startsWith("7.1")) {
                        intent = BundleUtil.buildRomIntent();
                        msgId = R.string.pms_auto_start_manager;
                    } else if (sysVersionCourse.equals("11") || sysVersionCourse.equals("11.1")) {
                        intent = BundleUtil.buildRomIntent();
                        msgId = R.string.pms_auto_start_manager;
                    } else {
                        if (sysVersionCourse.startsWith("5.1")) {//5.1系统
                            intent = BundleUtil.buildFallbackIntent(this);
                            msgId = R.string.pms_auto_start_cannot_find;
                        } else if (sysVersionCourse.startsWith("5.0")) {//5.0系统
                            intent = BundleUtil.buildFallbackIntent(this);
                            msgId = R.string.pms_auto_start_cannot_specify;
                        } else if(BundleUtil.romVersion == 2){
                            intent = BundleUtil.buildFallbackIntent(this);
                            msgId = R.string.pms_auto_start_undefine;
                        }
                    }

                    // Skips the launch and the tip when no version branch produced an intent.
                    if(intent != null){
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        if (msgId != -1) {
                            PermissionUtils.showTip(this, String.format(getString(msgId), getString(R.string.app_name_noration)));
                        }
                    }
                }

                // Runs for every ROM, including brands with no branch above where nothing opened.
                // onResume then shows background as granted.
                BundleUtil.setPrefBoolean("pref_key_permission_background_switch", true);
        } else if (id == R.id.permission_notification) {
                if (!PermissionUtils.isNotificationEnabled(this)) {
                    Intent intent = new Intent();
                    // Both branches use the same action. Android O and later identify the app by
                    // the EXTRA_APP_PACKAGE key, while older releases read the app_package and
                    // app_uid extras.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    }

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        StringHelper.logError("", e, "PermissionManager");
                    }
                }
        } else if (id == R.id.permission_phone_state) {
                // The answer arrives in onRequestPermissionsResult, and onResume also re-checks it
                // when the permission dialog closes.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE);
        } else if (id == R.id.back) {
                finish();
        } else if (id == R.id.never_notify) {
                // Flips the toggle and writes the new value to the same preference that onCreate
                // reads.
                neverNotifyView.setSelected(!neverNotifyView.isSelected());
                BundleUtil.setPrefBoolean("pref_key_permission_never_notify", neverNotifyView.isSelected());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PHONE) {
            // The result arrays are empty when the request is cancelled, hence the length check. A
            // denial leaves the button unchanged.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    Manifest.permission.READ_PHONE_STATE.equals(permissions[0])) {
                setButtonState(phoneStateButton, true);
            }
        }
    }
}
