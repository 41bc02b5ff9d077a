/*
 * Creates or updates home-screen shortcuts that open a plugin app through JumpBridge, and guides
 * the user to grant the shortcut permission, code 26, when it may be missing. When method is 0,
 * createShortcut first checks that permission through pluginBridge and may request it or show the
 * guide dialog. It then checks that the app is supported, resolves a label and an icon, and either
 * updates an already pinned shortcut or asks the launcher to pin a new one with a broadcast
 * callback. Finally it picks between the guide dialog and a toast from the outcome. The dialog's
 * confirm handler opens a vendor-specific permission screen on a background task, falling back to
 * the app-details screen.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.api.Pref;
import com.valtarel.fenshen.shortcut.NormalCreateBroadcastReceiver;
import com.valtarel.fenshen.ui.bridge.JumpBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShortcutCreator extends BaseShortcutCreator {
    /**
     * Built with the application context, so it does not hold the caller's context.
     */
    public AuthGuide pluginBridge;
    public ShortcutCreator(Context context) {
        super(context);
        try {
            Context actual = context.getApplicationContext();
            pluginBridge = new AuthGuide(actual,false,null,null,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last result of checkPermission(26). It is shared state: the dialog's confirm handler reads
     * it later to decide whether to open a settings screen.
     */
    public int permissionStatus;
    @Override
    public void createShortcut(String pluginId, String pluginLabel, Drawable icon , int method, boolean suppressGuide, String shortcutKey) {
        // Only method 0 runs the permission check and the guide dialog.
        boolean suppress = method == 0;

        boolean dialogShown = false;


        if (suppress) {
            boolean flag1 = true;
            if (!RomDetector.isShortcutCheckSkipped()) {
                permissionStatus = pluginBridge.queryAuthStatus2(26);
                int status = permissionStatus;
                try {
                    // Status 6 is refined by ShortcutPermissionChecker: 0 becomes 1, -1 becomes 2
                    // and anything else stays 6. For example, a checker result of -1 becomes 2,
                    // which later triggers a request.
                    if (permissionStatus == 6) {
                        status = ShortcutPermissionChecker.check(mContext);
                        if (status == 0) {
                            status =1;
                        } else if (status == -1) {
                            status =2;
                        } else {
                            status =6;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Statuses 0, 1, 4 and 6 need no request, so flag1 is set to false and no dialog
                // is shown before pinning. Any other status clears and re-requests the permission
                // and then shows the dialog. When the check is skipped, flag1 stays true and the
                // dialog is always shown.
                flag1 = (status == 0) || (status == 1) || (status == 4) || (status == 6);
                if (!flag1) {
                    AuthGuide.clearPermission(26);
                    pluginBridge.startAuthGuide(26);
                    flag1 = true;
                }else{
                    flag1 = false;
                }
            }
            if (flag1) {
                dialogShown = showPermissionDialog(suppressGuide);
            }
        }

        PackageManager pm = mContext.getPackageManager();

        // An unsupported app stops here with a formatted toast, before any label or icon work.
        if (!ParallelAppChecker.isSupported(mContext,pluginId)) {
            BundleUtil.showToast(mContext.getString(2131689796, pluginLabel));
            return;
        }

        // If no label was passed, the system app label is used. An unknown package leaves the
        // label empty, which the check below rejects.
        if (TextUtils.isEmpty(pluginLabel)) {
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(pluginId, 0 /* no flags */);
                pluginLabel = pm.getApplicationLabel(appInfo).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }



        // The passed drawable is tried first, then the installed app's icon.
        Bitmap icon1 = null;
        if (icon != null) {
            icon1 = BitmapUtils.drawableToBitmap(icon);
        }

        if (icon1 == null) {
            icon1 = BaseShortcutCreator.loadAppIcon(mContext, pluginId);
        }

        if (TextUtils.isEmpty(pluginLabel) || icon1 == null) {
            BundleUtil.showToast(mContext.getString(2131689504));
            return;
        }

        Context context = mContext;


        boolean suc = false;
        try {
            ShortcutManager sm1 = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            // Only launchers that support pin requests are used. Otherwise suc stays false and the
            // failure branch below runs.
            if (sm1 != null && sm1.isRequestPinShortcutSupported()) {
                ShortcutInfo s = ShortcutHelper.findPinnedShortcut(context, shortcutKey);
                // A shortcut already pinned under the same key is updated in place instead of
                // being pinned again.
                boolean hasPinedShortcut = s != null && s.isPinned();

                Intent shortcutIntent = new Intent(context, JumpBridge.class);
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                // JumpBridge receives the plugin id and the shortcut key through these extras.
                shortcutIntent.putExtra("com.dralerio.droidplugin.target.ComponentName", pluginId);
                shortcutIntent.putExtra("shortcut_id", shortcutKey);
                ShortcutInfo sc = new ShortcutInfo.Builder(context, shortcutKey)
                        .setIcon(Icon.createWithBitmap(icon1))
                        .setShortLabel(pluginLabel)
                        .setIntent(shortcutIntent)
                        .build();

                if (hasPinedShortcut) {
                    ArrayList<ShortcutInfo> shortcuts = new ArrayList<>();
                    shortcuts.add(sc);
                    suc = sm1.updateShortcuts(shortcuts);
                    if (suc) {
                        BundleUtil.showToast("已更新 \"" + pluginLabel + "\" 快捷方式");
                    }
                } else {
                    Intent intent = new Intent("com.valtarel.fenshen.ADD_SHORTCUT");
                    intent.putExtra("extra_label", pluginLabel);
                    ComponentName comp = new ComponentName(context, NormalCreateBroadcastReceiver.class);
                    intent.setComponent(comp);
                    intent.setPackage(context.getPackageName());
                    // The explicit component and package limit the broadcast to this app's
                    // receiver. FLAG_ONE_SHOT lets it fire once, and FLAG_IMMUTABLE keeps its
                    // extras fixed.
                    PendingIntent callback = PendingIntent.getBroadcast(context, 0, intent,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    // A true return means the launcher accepted the request, not that the user
                    // confirmed the pin.
                    suc = sm1.requestPinShortcut(sc, callback.getIntentSender());
                }

            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // On success with method 0 and no earlier dialog, the guide is shown only on ROMs that
        // need it, and otherwise a toast appears unless the system shows its own. On failure, the
        // dialog appears if it was not shown yet under method 0, and otherwise a toast.
        if (suc) {
            if (!dialogShown && suppress) {
                if (RomDetector.needsGuideAfterPin()) {
                    showPermissionDialog(suppressGuide);
                } else if (!RomDetector.showsSystemToast()) {
                    BundleUtil.showToast(mContext.getString(2131689504));
                }
            }
        } else {
            if (suppress && !dialogShown) {
                showPermissionDialog(suppressGuide);
            } else {
                BundleUtil.showToast(mContext.getString(2131689504));
            }
        }
    }

    public boolean showPermissionDialog(boolean suppressGuide) {
        boolean success = true;

        // The dialog is skipped once the user opted out, unless mContext is not an Activity, in
        // which case it is always shown.
        boolean showDialog = Pref.getDefaultSharedPreferences().getBoolean("shortcut_permission_dialog_enabled",true) || !(mContext instanceof Activity);//仅在未指定主 Activity 时，强制显示弹窗
        if (!showDialog) {
            return false;
        }

        // Returns false when no dialog could be created, and true in every other case, because
        // success never changes.
        final PermissionGuideDialog dialog = (PermissionGuideDialog) PermissionGuideManager.getInstance().createDialog(mContext,26,true,false,true);

        if (dialog == null) {
            return false;
        }
        dialog.dismissListener = new PermissionGuideDialog.DismissListener() {
            @Override
            public void onDismiss() {
                // Stores the opposite of the "don't ask again" checkbox, so a checked box disables
                // later dialogs.
                Pref.getDefaultSharedPreferences().edit().putBoolean("shortcut_permission_dialog_enabled", !dialog.isChecked()).apply();//记住不再弹出提示框
            }
        };
        dialog.actionListener = new PermissionGuideDialog.ActionListener() {

            @Override
            public void onAction() {
                // A settings screen is opened only when the last permission check returned 6.
                if (permissionStatus == 6) {
                    TaskExecutor.execute(()->{
                        RomPermissionHelper helper = new RomPermissionHelper(mContext);
                        Intent intent1;
                        // The vendor branch is chosen by substring match on
                        // RomPermissionHelper.brand. Vendors without a branch use the app-details
                        // screen.
                        if (RomPermissionHelper.brand.contains("huawei")) {
                            intent1 = new Intent();
                            intent1.setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity"));
                        } else if (RomPermissionHelper.brand.contains("xiaomi")) {
                            int versionCode = -2;
                            Context ctx = helper.context;
                            String propName = "ro.miui.ui.version.name";
                            Intent returnIntent;
                            String line = "";
                            BufferedReader input = null;

                            try {
                                // Reads a system property through the getprop command. An
                                // IOException leaves the line empty, which selects the app-details
                                // screen.
                                Process process = Runtime.getRuntime().exec("getprop " + propName);
                                input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                                line = input.readLine();
                            } catch (IOException ex) {
                                line = "";
                            } finally {
                                if (input != null) {
                                    try {
                                        input.close();
                                    } catch (IOException e) {

                                    }
                                }
                            }
                            if (TextUtils.isEmpty(line)) {
                                returnIntent = BundleUtil.buildFallbackIntent(ctx);
                            } else {
                                try {
                                    // Drops the first character before parsing: "V12" gives 12, so
                                    // the permission editor opens with an explicit component. "V8"
                                    // gives 8, so the action is used alone. An unparsable value
                                    // leaves -2.
                                    versionCode = Integer.parseInt(line.substring(1));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // 版本号无法解析时 versionCode 仍为 -2，使用系统设置
                                if (versionCode >= 9) {
                                    returnIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    returnIntent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.permissions.PermissionsEditorActivity"));
                                    returnIntent.putExtra("extra_pkgname", ctx.getPackageName());
                                } else if (versionCode >= 7) {
                                    returnIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                    returnIntent.putExtra("extra_pkgname", ctx.getPackageName());
                                } else {
                                    returnIntent = BundleUtil.buildFallbackIntent(ctx);
                                }
                            }
                            intent1 = returnIntent;

                        } else if (RomPermissionHelper.brand.contains("oppo")) {
                            Context ctx = helper.context;
                            Intent intent = new Intent();
                            intent.putExtra("packageName", ctx.getPackageName());
                            intent.setClassName("com.oppo.launcher", "com.oppo.launcher.shortcut.ShortcutSettingsActivity");

                            // If the first component cannot be resolved, the alternative component
                            // is used instead.
                            if (!RomPermissionHelper.isIntentAvailable(ctx, intent)) {
                                intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity"));
                            }
                            intent1 = intent;
                        } else if (RomPermissionHelper.brand.contains("vivo")) {
                            Context ctx = helper.context;
                            Intent intent = new Intent();
                            intent.putExtra("packagename", ctx.getPackageName());
                            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
                            // Same fallback pattern: the second component is used when the first
                            // cannot be resolved.
                            if (!RomPermissionHelper.isIntentAvailable(ctx, intent)) {
                                intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
                            }
                            intent1 = intent;
                        } else if (RomPermissionHelper.brand.contains("meizu")) {
                            Context ctx = helper.context;
                            intent1 = BundleUtil.buildFallbackIntent(ctx);
                        } else {
                            //其他机型都用系统设置
                            intent1 = BundleUtil.buildFallbackIntent(helper.context);
                        }
                        try {
                            // If the chosen screen fails to start, the app-details screen is tried
                            // once. An exception from that second start is not caught.
                            helper.context.startActivity(intent1);
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            //失败就用回系统设置
                            intent1 = BundleUtil.buildFallbackIntent(helper.context);
                            helper.context.startActivity(intent1);
                        }
                    });

                }
                // Runs right after the settings task is scheduled, without waiting for it.
                onGuideConfirmed(suppressGuide);
                // Called with all flags false, unlike the dialog created above.
                PermissionGuideManager.getInstance().createDialog(mContext,26,false,false,false);
            }
        };
        return success;
    }

    @Override
    public boolean hasShortcut(String packageName) {
        // From API 25, the shortcut is looked up by id through ShortcutHelper, using the package
        // name as the key. Older versions use the base class check.
        if (Build.VERSION.SDK_INT >= 25) {
            return ShortcutHelper.findPinnedShortcut(mContext,packageName) != null;
        } else {
            return super.hasShortcut(packageName);
        }
    }
}
