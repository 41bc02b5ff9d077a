/*
 * Stands between a sending app and a login, share or pay target, picks which cloned copy of the
 * target gets the request, and forwards it there. onCreate reads the forwarded extras; for a send
 * it either reuses a known choice through returnSelectedPlugin or opens the MSDocker chooser with
 * is_login and is_pay flags worked out per target package. The chooser's reply reaches
 * onActivityResult, which calls launchTargetActivity to start BridgeActivity inside the chosen
 * package. The overridden startActivityForResult sends that bridge launch through
 * PluginPackageManager for the target user. The public fields carry state between these steps, and
 * launchTargetActivity reads originalBundle.
 */
package com.dralerio.droidplugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.msdocker.MSDocker;

import org.json.JSONObject;

//for share or login
public class GangplankActivity extends Activity {

    /**
     * Set only on the send path; later copied into the bridge intent and used to look up the
     * sender's PackageInfo under that user.
     */
    public int senderUserId;
    public String senderPackageName;

    public String targetRealPackageName;
    /**
     * A value of "magic_ui_share" lets the caller name the clone directly, so the chooser is
     * skipped.
     */
    public String sourceFrom = null;
    public String targetPackageName;
    /**
     * -1 means no clone is known yet; every check treats it, or an empty package or app name, as
     * "not chosen".
     */
    public int targetUserId = -1;
    public String targetAppName;
    /**
     * Set by some target branches from the request's URI or extras, and passed to the bridge only
     * on send launches.
     */
    public String callbackClassName = null;

    /**
     * The intercepted intent, read from the original bundle under the "intent" key; originalBundle
     * also supplies requestCode and bOptions for the forwarded launch.
     */
    public Intent originalIntent;
    public Bundle originalBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // An unsupported request only shows tips_text and ends, with nothing forwarded.
        if (intent.getBooleanExtra("is_unsupported_login_share", false)) {
            Toast.makeText(GangplankActivity.this, getIntent().getStringExtra("tips_text"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            // is_send splits the flow: true means a clone must be picked for the target; false
            // forwards straight to the package_name and user_id stored in PluginPackageManager.
            boolean isSend = getIntent().getBooleanExtra("is_send", false);
            targetRealPackageName = getIntent().getStringExtra("target_real_package_name");
            if (getIntent().hasExtra("original_bundle")) {
                originalBundle = getIntent().getBundleExtra("original_bundle");
                originalIntent = originalBundle.getParcelable("intent");
            }

            String targetRealPackageClassName = getIntent().getStringExtra("target_real_package_class_name");

            if (getIntent().hasExtra("source_from")) {
                sourceFrom = getIntent().getStringExtra("source_from");
            }

            if (isSend) {
                senderUserId = getIntent().getIntExtra("sender_user_id", -1);
                senderPackageName = getIntent().getStringExtra("sender_real_package_name");

                // For this sender and target class pair (joined as package + "." + class), a clone
                // stored under the selected_plugin_* keys is reused. Otherwise the chooser opens
                // with request code 1002, whose reply only stores the choice, so the stored choice
                // is used on the next request.
                if ("com.sdu.didi.psnger".equals(senderPackageName)
                        && "com.tencent.mm.com.tencent.mm.ui.LauncherUI".equals(targetRealPackageName + "." + targetRealPackageClassName)) {
                    targetPackageName = PluginPackageManager.getInstance().getString("selected_plugin_package_name");
                    targetUserId = PluginPackageManager.getInstance().getInt("selected_plugin_user_id", -1);
                    targetAppName = PluginPackageManager.getInstance().getString("selected_plugin_app_name");
                    if (!TextUtils.isEmpty(targetPackageName) && targetUserId != -1 && !TextUtils.isEmpty(targetAppName)) {
                        returnSelectedPlugin();
                    } else {
                        Toast.makeText(GangplankActivity.this, R.string.select_wechat_try_again, Toast.LENGTH_SHORT).show();
                        Intent selectIntent = new Intent();
                        selectIntent.setComponent(new ComponentName(MSDocker.thirdSelectAppPkg, MSDocker.thirdSelectAppActivity));
                        selectIntent.putExtra("target_real_package_name", targetRealPackageName);
                        selectIntent.putExtra("sender_real_package_name", senderPackageName);
                        selectIntent.putExtra("is_pay", true);
                        startActivityForResult(selectIntent, 1002);
                    }
                    return;
                }

                // All three values must be present; otherwise control falls through to the normal
                // chooser below.
                if ("magic_ui_share".equals(sourceFrom)) {
                    targetUserId = getIntent().getIntExtra("target_user_id", -1);
                    targetPackageName = getIntent().getStringExtra("target_package_name");
                    targetAppName = getIntent().getStringExtra("target_app_name");
                    if (!TextUtils.isEmpty(targetPackageName) && targetUserId != -1 && !TextUtils.isEmpty(targetAppName)) {
                        returnSelectedPlugin();
                        return;
                    }
                }

                // Default path: the chooser gets both package names plus is_login and is_pay, and
                // replies under request code 1000.
                Intent selectIntent = new Intent();
                selectIntent.setComponent(new ComponentName(MSDocker.thirdSelectAppPkg, MSDocker.thirdSelectAppActivity));

                selectIntent.putExtra("target_real_package_name", targetRealPackageName);
                selectIntent.putExtra("sender_real_package_name", senderPackageName);

                boolean isLogin = false;
                boolean isPay = false;
                // Both flags stay false when there is no original intent or the target package
                // matches none of the branches; each branch reads that target's own extras or URI
                // query.
                if (originalIntent != null) {
                    if ("com.tencent.mobileqq".equals(targetRealPackageName)) {
                        if (originalIntent.hasExtra("key_action")) {
                            String action = originalIntent.getStringExtra("key_action");
                            if ("action_login".equals(action)) {
                                isLogin = true;
                            }
                        }
                    } else if ("com.tencent.mm".equals(targetRealPackageName)) {
                        // A pay entry class marks payment before the command type is checked; a
                        // command type of 1 marks login.
                        if ("com.tencent.mm.plugin.base.stub.WXPayEntryActivity".equals(targetRealPackageClassName)) {
                            isPay = true;
                        } else if (originalIntent.hasExtra("_wxapi_command_type")) {
                            int type = originalIntent.getIntExtra("_wxapi_command_type", -1);
                            if (type == 1) {
                                isLogin = true;
                            }
                        }
                    } else if ("com.eg.android.AlipayGphone".equals(targetRealPackageName)) {
                        // Checks run in priority order: actionType "outShare" keeps it a share, an
                        // appKey containing "authlogin" marks login and may supply fullClassName
                        // as the callback, and otherwise a non-empty mqpSchemePay marks payment.
                        // With no URI, order_info containing auth_type=AUTHACCOUNT marks login for
                        // the named class. Parse errors are swallowed and leave the flags as they
                        // were.
                        try {
                            Uri uri = originalIntent.getData();
                            if (uri != null) {
                                String appKey = uri.getQueryParameter("appKey");
                                String actionType = uri.getQueryParameter("actionType");
                                if (!TextUtils.isEmpty(actionType) && "outShare".equals(actionType)) {
                                    isLogin = false;
                                } else if (!TextUtils.isEmpty(appKey) && appKey.contains("authlogin")) {
                                    isLogin = true;
                                    String fullClassName = uri.getQueryParameter("fullClassName");
                                    if (!TextUtils.isEmpty(fullClassName)) {
                                        callbackClassName = fullClassName;
                                    }
                                } else {
                                    String params = uri.getQueryParameter("mqpSchemePay");
                                    if (!TextUtils.isEmpty(params)) {
                                        isPay = true;
                                    }
                                }
                            } else if ("com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivity".equals(targetRealPackageClassName)) {
                                String order = originalIntent.getStringExtra("order_info");
                                if (!TextUtils.isEmpty(order) && order.contains("auth_type=AUTHACCOUNT")) {
                                    isLogin = true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if ("com.jingdong.app.mall".equals(targetRealPackageName)) {
                        try {
                            Uri uri = originalIntent.getData();
                            if (uri != null) {
                                String params = uri.getQueryParameter("params");
                                if (!TextUtils.isEmpty(params)) {
                                    // The params query value is JSON; needlogin "1" plus a
                                    // non-empty authlogin_returnurl marks login, e.g.
                                    // {"needlogin":"1","authlogin_returnurl":"x"} sets isLogin
                                    // even if no activity resolves for the URL.
                                    JSONObject jsonObject = new JSONObject(params);
                                    String needLogin = jsonObject.optString("needlogin");
                                    String returnUrl = jsonObject.optString("authlogin_returnurl");
                                    if ("1".equals(needLogin)) {
                                        if (!TextUtils.isEmpty(returnUrl)) {
                                            isLogin = true;
                                            try {
                                                Intent returnUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl));
                                                ComponentName component = returnUrlIntent.resolveActivity(getPackageManager());
                                                if (component != null && !TextUtils.isEmpty(component.getClassName())) {
                                                    callbackClassName = component.getClassName();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if ("com.taobao.taobao".equals(targetRealPackageName)) {
                        try {
                            Uri uri = originalIntent.getData();
                            if (uri != null) {
                                // Any data URI counts as login here; callbackClass is preferred,
                                // else targetUrl gets ".ResultActivity" appended, so "a.b" gives
                                // "a.b.ResultActivity".
                                isLogin = true;
                                String className = uri.getQueryParameter("callbackClass");
                                String targetUrl = uri.getQueryParameter("targetUrl");
                                if (!TextUtils.isEmpty(className)) {
                                    callbackClassName = className;
                                } else if (!TextUtils.isEmpty(targetUrl)) {
                                    callbackClassName = targetUrl + ".ResultActivity";
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else if ("com.ss.android.ugc.aweme".equals(targetRealPackageName)) {
                        try {
                            // The callback class comes from the entry extra, and login holds only
                            // when the state extra equals "login".
                            String fullClassName = originalIntent.getStringExtra("_bytedance_params_from_entry");
                            if (!TextUtils.isEmpty(fullClassName)) {
                                callbackClassName = fullClassName;
                            }
                            isLogin = "login".equals(originalIntent.getStringExtra("_bytedance_params_state"));
                        } catch (Exception e) {
                        }
                    } else if ("com.unionpay".equals(targetRealPackageName)) {
                        // Requests to this target always count as payment.
                        isPay = true;
                    }
                }
                selectIntent.putExtra("is_login", isLogin);
                selectIntent.putExtra("is_pay", isPay);
                startActivityForResult(selectIntent, 1000);
            } else {
                // On the non-send path the bridge gets an empty app name and isSend false, so no
                // sender or callback extras are added.
                launchTargetActivity(PluginPackageManager.getInstance().getString("package_name"), "",
                        PluginPackageManager.getInstance().getInt("user_id", -1), false);
            }
        } catch (Exception e) {
            // Any failure ends the activity without calling setResult, so the caller sees a
            // cancelled result.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds the intent for BridgeActivity inside the chosen package and starts it. requestCode
     * comes from originalBundle; for one target package a non-send launch is forced to -1. The
     * bridge always gets the original bundle, target user, real package and app name; send
     * launches also get this app's package, the sender user, the callback class when set, and the
     * sender's PackageInfo.
     */
    private void launchTargetActivity(String targetPackageName, String appName, int userId, boolean isSend) {
        int requestCode = originalBundle.getInt("requestCode");
        if ("com.lilithgames.rok.offical.cn".equals(targetRealPackageName)) {
            if (!isSend) {
                requestCode = -1;
            }
        }
        Bundle opt = originalBundle.getBundle("bOptions");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(targetPackageName, BridgeActivity.class.getName()));
        intent.putExtra("original_bundle", originalBundle);
        intent.putExtra("target_user_id", userId);
        intent.putExtra("target_real_package_name", targetRealPackageName);
        intent.putExtra("target_app_name", appName);
        intent.putExtra("is_send", isSend);
        if (isSend) {
            intent.putExtra("sender_package_name", PluginApplication.getAppContext().getPackageName());
            intent.putExtra("sender_user_id", senderUserId);
            if (!TextUtils.isEmpty(callbackClassName)) {
                intent.putExtra("callback_className", callbackClassName);
            }
        }

        if (isSend) {
            try {
                // Signing data is requested under senderUserId; a RuntimeException just leaves out
                // both sender extras.
                PackageInfo pkgInfo = PluginPackageManager.getInstance().getPackageInfo(senderPackageName,
                        PackageManager.GET_SIGNATURES | PackageManager.GET_SIGNING_CERTIFICATES, senderUserId);
                intent.putExtra("sender_package_info", pkgInfo);
                intent.putExtra("sender_real_package_name", senderPackageName);
            } catch (RuntimeException e) {
            }
        }


        // -1 means no result is awaited, so this activity ends at once. Any other code keeps it
        // alive so the bridge's result comes back to onActivityResult and is relayed to the
        // caller.
        if (requestCode == -1) {
            startActivity(intent, opt);
            finish();
        } else {
            startActivityForResult(intent, requestCode, opt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only resultCode 10001 with the ThirdPartyLoginOrShare action carries a choice; every other
     * result is passed through to this activity's caller before it finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 10001) {
            if (data != null && "com.qihoo.magic.ThirdPartyLoginOrShare".equals(data.getAction())) {
                String targetPackage = data.getStringExtra("target_package_name");
                int userId = data.getIntExtra("target_user_id", -1);
                // A missing package or user id -1 means nothing was chosen. A user id of -100
                // relaunches the intercepted intent itself with is_start_system_app instead of a
                // clone. Any other id forwards to that clone as a send.
                if (TextUtils.isEmpty(targetPackage) || userId == -1) {
                    finish();
                } else if (userId == -100) {
                    originalIntent.putExtra("is_start_system_app", true);
                    startActivity(originalIntent);
                    finish();
                } else {
                    String targetAppname = data.getStringExtra("target_app_name");
                    launchTargetActivity(targetPackage, targetAppname, userId, true);
                }
            } else {
                setResult(resultCode, data);
                finish();
            }

        } else if (requestCode == 1002 && resultCode == 10001) {
            if (data != null && "com.qihoo.magic.ThirdPartyLoginOrShare".equals(data.getAction())) {
                String targetPackage = data.getStringExtra("target_package_name");
                int userId = data.getIntExtra("target_user_id", -1);
                String targetAppname = data.getStringExtra("target_app_name");
                if (TextUtils.isEmpty(targetPackage) || userId == -1) {
                    finish();
                } else {
                    // For code 1002 the choice is only stored for the check in onCreate; nothing
                    // is launched now.
                    PluginPackageManager.getInstance().putString("selected_plugin_package_name", targetPackage);
                    PluginPackageManager.getInstance().putInt("selected_plugin_user_id", userId);
                    PluginPackageManager.getInstance().putString("selected_plugin_app_name", targetAppname);
                    finish();
                }
            } else {
                setResult(resultCode, data);
                finish();
            }
        } else {
            // Results of the forwarded bridge launch arrive here under its own request code and
            // are relayed unchanged.
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * Activity.startActivity(Intent, Bundle) and the two-argument startActivityForResult both
     * reach this method, so the bridge launch with request code -1 is diverted too, not only the
     * one that waits for a result.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // the chosen clone's bridge starts in that clone's stub, for its user, through the engine
        if (intent.getComponent() != null && BridgeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            PluginPackageManager.getInstance().startActivity(intent, getActivityToken(), requestCode, options,
                    intent.getIntExtra("target_user_id", -1));
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wraps an already known clone in the same reply shape the chooser sends and feeds it to
     * onActivityResult with code 1000, so it takes the chooser's forwarding path.
     */
    private void returnSelectedPlugin() {
        Intent data = new Intent("com.qihoo.magic.ThirdPartyLoginOrShare");
        data.putExtra("target_package_name", targetPackageName);
        data.putExtra("target_user_id", targetUserId);
        data.putExtra("target_app_name", targetAppName);
        onActivityResult(1000, 10001, data);
    }
}
