/*
 * Packs a clone's intents into forms the system delivers to the host's stub, proxy and bridge
 * components, and unpacks them on arrival. Builders hide the real intent and its uid, user id,
 * creator or component in extras, the data URI, the MIME type or the selector, then readdress the
 * intent to the host. Matching readers take the pieces back: fromServiceIntent for
 * buildServiceIntent, parseIntentWrap for wrapIntent, parseIntentWrapFromExtras for
 * buildProxyIntent, readIntentInfo for buildActionIntent, unwrapIntent for buildCreatorIntent, and
 * restoreIntent for buildRedirectIntent. fixBundleLoader later merges the bundles that
 * restoreIntent attaches. Writers and readers must agree on every string key.
 */
package lanrovex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.Constants;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import app.core.StringHelper;

public final class DockerIntent {

    public static final String TAG = "d";

    /**
     * Virtual uid read from the target_vuid extra, or -1 when that extra is absent.
     */
    public final int uid;
    public Intent intent;
    /**
     * Taken from the clone's intent, or built from info's package and class name when that intent
     * names no component.
     */
    public final ComponentName component;
    public final ComponentInfo info;

    public DockerIntent(int uid, Intent intent, ComponentName component, ComponentInfo info) {
        this.uid = uid;
        this.intent = intent;
        this.component = component;
        this.info = info;
    }

    /**
     * Rebuilds a clone's activity request from the stub intent that carried it. Returns null when
     * the stub intent or its OldIntent extra is missing, or when no ActivityInfo can be found.
     */
    public static DockerIntent fromActivityIntent(Intent intent, int userId) {
        if (intent == null) {
            return null;
        }
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) {
            return null;
        }
        // A target_info extra is used as is. Only when it is absent is the clone's intent resolved
        // through the plugin package manager; a remote failure is printed and then treated as not
        // found.
        ActivityInfo targetInfo = intent.getParcelableExtra("target_info");
        if (targetInfo == null) {
            try {
                targetInfo = PluginPackageManager.getInstance().resolveActivityInfo(PluginCore.getCurrentUserId(), oldIntent, 0, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (targetInfo == null) {
                Log.e(TAG, StringHelper.newBuilder("target info is NULL! intent = ").append(oldIntent.toString()).toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();
        if (component == null) {
            component = new ComponentName(targetInfo.packageName, targetInfo.name);
        }
        // The uid comes from the stub intent, while the intent, component and info describe the
        // clone's target.
        return new DockerIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, targetInfo);
    }

    /**
     * Service counterpart of fromActivityIntent; it reads the OldIntent, target_info and
     * target_vuid extras that buildServiceIntent writes.
     */
    public static DockerIntent fromServiceIntent(Intent intent, int userId) {

        if (intent == null) {
            return null;
        }
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) {
            return null;
        }
        ServiceInfo targetInfo = intent.getParcelableExtra("target_info");
        if (targetInfo == null) {
            try {
                targetInfo = PluginPackageManager.getInstance().resolveServiceInfo(PluginCore.getCurrentUserId(), oldIntent, 0, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (targetInfo == null) {
                Log.e(TAG, StringHelper.newBuilder("target info is NULL! intent = ").append(oldIntent.toString()).toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();

        if (component == null) {
            component = new ComponentName(targetInfo.packageName, targetInfo.name);
        }
        return new DockerIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, targetInfo);
    }

    /**
     * Runs the same steps as fromServiceIntent and gives the same null results.
     */
    public static DockerIntent fromServiceIntentRetry(Intent intent, int userId) {

        if (intent == null) {
            return null;
        }
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) {
            return null;
        }
        ServiceInfo targetInfo = intent.getParcelableExtra("target_info");
        if (targetInfo == null) {
            try {
                targetInfo = PluginPackageManager.getInstance().resolveServiceInfo(PluginCore.getCurrentUserId(), oldIntent, 0, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (targetInfo == null) {
                Log.e(TAG, StringHelper.newBuilder("target info is NULL! intent = ").append(oldIntent.toString()).toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();

        if (component == null) {
            component = new ComponentName(targetInfo.packageName, targetInfo.name);
        }
        return new DockerIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, targetInfo);
    }

    public static Intent wrapIntent(Intent intent, int userId) {
        // cloneFilter keeps only action, data, type, component and categories; the component, data
        // and type are replaced next, so the wrapper keeps the action and categories.
        Intent newIntent = intent.cloneFilter();
        newIntent.setComponent(new ComponentName(DockerClient.getInstance().getApplication().getPackageName(), Constants.PROXY_ACTIVITY));
        // the user id travels as the URI host, the original intent as the type
        newIntent.setDataAndType(Uri.parse("http://" + userId), copyIntent(intent).toUri(0));

        return newIntent;
    }

    public static Intent copyIntent(Intent intent) {
        // Copy-constructs a new Intent, so setters called on the copy leave the caller's intent
        // unchanged.
        return new Intent(intent);
    }

    /**
     * Returns the intent stored in the _docker_|_intent_ extra, with package and component
     * restored from the creator and component extras. Returns the given intent itself when no such
     * extra exists, and null when reading the extra throws anything.
     */
    public static Intent unwrapIntent(Intent intent) {
        Intent realIntent;
        try {
            realIntent = intent.getParcelableExtra("_docker_|_intent_");
        } catch (Throwable e) {
            return null;
        }
        if (realIntent == null) {
            realIntent = intent;
        } else {
            // The creator extra is written by buildCreatorIntent and the component extra by
            // buildActionIntent; each is applied only when present.
            String creator = intent.getStringExtra("_docker_|_creator_");
            if (creator != null) {
                realIntent.setPackage(creator);
            }
            ComponentName component = intent.getParcelableExtra("_docker_|_component_");
            if (component != null) {
                realIntent.setComponent(component);
            }
        }

        return realIntent;
    }

    /**
     * For example, host package p, what x and user 0 give p_special_x_0.
     */
    public static String buildSpecialName(String what, int userId) {
        return PluginApplication.getAppContext().getPackageName() + "_special_" + what + "_" + userId;
    }

    /**
     * Reverses wrapIntent: the user id is the data URI's host, and the intent is parsed back from
     * the type. Missing data, a non-numeric host or a bad URI string is caught and gives null.
     */
    public static IntentWrap parseIntentWrap(Intent intent) {
        try {
            int userId = Integer.parseInt(intent.getData().getHost());
            Intent data = Intent.parseUri(intent.getType(), 0);
            // With component and selector cleared and BROWSABLE added, the intent is matched
            // against filters that accept browsable intents instead of going to a named component.
            data.addCategory(Intent.CATEGORY_BROWSABLE);
            data.setComponent(null);
            if (Build.VERSION.SDK_INT >= 15) {
                data.setSelector(null);
            }
            // This form carries no uid, so the uid is set to -1.
            return new IntentWrap(-1, userId, data);
        } catch (Exception e) {
            Log.e(TAG, StringHelper.concat(" ignore", e));
            return null;
        }
    }

    /**
     * Reverses buildProxyIntent; here _docker_|_intent_ holds a URI string, unlike the Intent that
     * buildActionIntent stores under the same key. Returns null when the uid is missing or
     * negative or the string cannot be parsed; a missing user id stays -1.
     */
    public static IntentWrap parseIntentWrapFromExtras(Intent intent) {
        int uid = intent.getIntExtra("_docker_|_uid_", -1);
        int userId = intent.getIntExtra("_docker_|_userid_", -1);
        if (uid >= 0) {
            try {
                Intent data = Intent.parseUri(intent.getStringExtra("_docker_|_intent_"), 0);
                data.addCategory(Intent.CATEGORY_BROWSABLE);
                data.setComponent(null);
                if (Build.VERSION.SDK_INT >= 15) {
                    data.setSelector(null);
                }
                return new IntentWrap(uid, userId, data);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * For example, package p, action a, tag t and user 0 give p_docker_a_t_0_; buildActionIntent
     * builds its action with this same pattern.
     */
    public static String buildDockerName(String action, String tag, int userId) {
        return String.format("%s_docker_%s_%s_%d_", PluginApplication.getAppContext().getPackageName(), action, tag, userId);
    }

    /**
     * Readdresses the intent in place to the named host service and adds the default user id plus
     * the caller's client binder and activity token. On the service path, restoreIntent reads the
     * two binders back.
     */
    public static Intent attachCaller(Intent intent, String containerService, IBinder activity) {
        intent.setComponent(new ComponentName(PluginApplication.getAppContext().getPackageName(), containerService));
        intent.putExtra("USER_ID", DockerClient.getDefaultUserId());
        IntentRef.putExtra.invoke(intent, "_docker_|_caller_process_", DockerClient.getInstance().getClient().asBinder());
        IntentRef.putExtra.invoke(intent, "_docker_|_caller_activity_", activity);
        return intent;
    }

    /**
     * Reverses buildActionIntent. Returns null for a null intent or when the uid or user id extra
     * is missing; component and intent can still be null.
     */
    public static WrappedIntentInfo readIntentInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        WrappedIntentInfo info = new WrappedIntentInfo();
        info.uid = intent.getIntExtra("_docker_|_uid_", -1);
        if (info.uid == -1) {
            return null;
        }
        info.userId = intent.getIntExtra("_docker_|_userid_", -1);
        if (info.userId == -1) {
            return null;
        }
        info.component = intent.getParcelableExtra("_docker_|_component_");
        info.intent = intent.getParcelableExtra("_docker_|_intent_");
        return info;
    }

    /**
     * Builds an intent that has only an action naming the target and user; host p, component a/b.C
     * and user 0 give p_docker_a_b.C_0_. The uid, user id, component and a copy of the intent go
     * in as extras for readIntentInfo.
     */
    public static Intent buildActionIntent(int uid, ComponentName component, Intent intent, int userId) {
        Intent newIntent = new Intent();
        newIntent.setAction(String.format("%s_docker_%s_%s_%d_", PluginApplication.getAppContext().getPackageName(), component.getPackageName(), component.getClassName(), userId));
        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);
        newIntent.putExtra("_docker_|_component_", component);
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent));
        return newIntent;
    }

    /**
     * Keeps the intent's filter fields and addresses it to the selfCreator package. The uid, user
     * id, optional creator and a copy of the whole intent go in as extras, which unwrapIntent
     * takes back, making the creator the copy's package.
     */
    public static Intent buildCreatorIntent(int uid, String creator, String selfCreator, Intent intent, int userId) {
        Intent newIntent = intent.cloneFilter();
        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);
        if (creator != null) {
            newIntent.putExtra("_docker_|_creator_", creator);
        }
        newIntent.setPackage(selfCreator);
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent));

        return newIntent;
    }

    /**
     * The start or bind of a stub service that runs a clone's service, read back by
     * fromServiceIntent: the clone's intent, service and virtual uid ride along, and the action and
     * type tell the system the clone's services and intents apart.
     */
    public static Intent buildServiceIntent(ComponentName stub, Intent intent, ServiceInfo info, int vuid) {
        return new Intent(info.name).setComponent(stub).setType(intent.filterHashCode() + "/" + info.processName)
                .putExtra("com.dralerio.droidplugin.OldIntent", intent).putExtra("target_info", info).putExtra("target_vuid", vuid);
    }

    /**
     * Builds the proxy activity intent that parseIntentWrapFromExtras reads, with the intent
     * stored as a URI string. When the intent names a component, its flattened name such as a/b.C
     * replaces the type, while the data is kept.
     */
    public static Intent buildProxyIntent(int uid, Intent intent, int userId) {
        Intent newIntent = intent.cloneFilter();
        if (intent.getComponent() != null) {
            newIntent.setDataAndType(newIntent.getData(), intent.getComponent().flattenToString());
        }
        newIntent.setComponent(new ComponentName(DockerClient.getInstance().getApplication().getPackageName(), Constants.PROXY_ACTIVITY));
        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent).toUri(0));
        return newIntent;
    }

    /**
     * Points an intent at a host bridge and hides the original in the selector for restoreIntent.
     * redirect 3 gives null, 2 the activity bridge, 4 the service bridge, and any other value the
     * receiver bridge. Only filter fields, source bounds, clip data and the URI grant flags are
     * carried over.
     */
    @SuppressLint("WrongConstant")
    public static Intent buildRedirectIntent(Context context, int redirect, Intent intent, String creator) {
        if (redirect != 3) {
            Intent newIntent = intent.cloneFilter();
            newIntent.setSourceBounds(intent.getSourceBounds());
            if (Build.VERSION.SDK_INT >= 16) {
                newIntent.setClipData(intent.getClipData());
            }
            newIntent.addFlags(intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            String oldType = newIntent.getType();
            ComponentName component = newIntent.getComponent();
            // The type records creator and component: with no old type, creator c and component
            // a/b.C give c:a/b.C; an old type is first joined with the creator.
            String type = creator;
            if (oldType != null) {
                type = StringHelper.join(oldType, ":", creator);
            }
            if (component != null) {
                type = StringHelper.newBuilder(type).append(":").append(component.flattenToString()).toString();
            }
            // The selector keeps this type so that restoreIntent can tell whether the delivered
            // type was changed on the way.
            newIntent.setDataAndType(newIntent.getData(), type);

            if (redirect == 2) {
                newIntent.setComponent(new ComponentName(context.getPackageName(), Constants.PENDING_ACTIVITY_BRIDGE));
            } else if (redirect == 4) {
                newIntent.setComponent(new ComponentName(context.getPackageName(), Constants.PENDING_SERVICE_BRIDGE));
            } else {
                newIntent.setComponent(new ComponentName(context.getPackageName(), Constants.PENDING_RECEIVER_BRIDGE));
            }

            // the original intent and its metadata ride along in the selector
            Intent selector = new Intent();
            selector.putExtra("_docker_|_uid_", DockerClient.getVuid());
            selector.putExtra("_docker_|_intent_", intent);
            selector.putExtra("_docker_|_creator_", creator);
            selector.putExtra("_docker_|_original_type_", oldType);
            selector.putExtra("_docker_|_type_", type);
            selector.putExtra("_docker_|_userid_", DockerClient.getDefaultUserId());
            newIntent.setPackage(null);
            // Below API 15 no selector is set, so the metadata is lost and restoreIntent returns
            // null for this intent.
            if (Build.VERSION.SDK_INT >= 15) {
                newIntent.setSelector(selector);
            }
            return newIntent;
        }
        return null;
    }

    /**
     * Reverses buildRedirectIntent on the intent a bridge received. Returns null when there is no
     * selector, when the uid, user id, original intent or creator is missing, or when reading the
     * selector throws.
     */
    @TargetApi(15)
    public static CallerIntentInfo restoreIntent(Intent intent, boolean isService) {
        Intent selector = intent.getSelector();
        Bundle options = null;
        com.dralerio.droidplugin.client.IDockerClient callerProcess = null;
        if (selector == null) {
            return null;
        }
        int uid;
        Intent real;
        String creator;
        String type;
        int userId;
        String type2;
        try {
            uid = selector.getIntExtra("_docker_|_uid_", -1);
            real = selector.getParcelableExtra("_docker_|_intent_");
            creator = selector.getStringExtra("_docker_|_creator_");
            type = selector.getStringExtra("_docker_|_original_type_");
            userId = selector.getIntExtra("_docker_|_userid_", -1);
            // A selector without a user id (read as -1) is not restored.
            if (userId < 0) {
                return null;
            }
            type2 = selector.getStringExtra("_docker_|_type_");
            if (uid < 0 || real == null || creator == null) {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
        // Starts from the delivered intent's filter fields, then takes component, package,
        // selector and flags from the original; setFlags replaces every delivered flag, so only
        // the read grant below can come back.
        Intent newIntent = intent.cloneFilter();
        newIntent.setComponent(real.getComponent());
        newIntent.setPackage(real.getPackage());
        if (Build.VERSION.SDK_INT >= 15) {
            newIntent.setSelector(real.getSelector());
        }
        newIntent.setFlags(real.getFlags());
        // The original data and type return only while the delivered type equals the one
        // buildRedirectIntent set; otherwise the delivered data and type stay.
        if (TextUtils.equals(type2, intent.getType())) {
            newIntent.setDataAndType(real.getData(), type);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            // Clip data from the delivered intent is kept, with its read grant, only when the
            // original had none.
            if (real.getClipData() == null && intent.getClipData() != null) {
                newIntent.setClipData(intent.getClipData());
                if ((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }

        Bundle realFillInExtras = intent.getExtras();
        Bundle realBaseExtras = real.getExtras();
        IBinder callerActivity = null;
        // On the service path the caller binders and options written by attachCaller are read.
        // When both binders are present, the fill-in extras become the nested _docker_|_fill_in_
        // bundle, which can be null. Errors here are ignored.
        if (realFillInExtras != null && isService) {
            try {
                callerProcess = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface((IBinder) IntentRef.getIBinderExtra.invoke(intent, "_docker_|_caller_process_"));
                callerActivity = (IBinder) IntentRef.getIBinderExtra.invoke(intent, "_docker_|_caller_activity_");
                options = intent.getBundleExtra("_docker_|_options_");
                if (callerProcess != null && callerActivity != null) {
                    realFillInExtras = intent.getBundleExtra("_docker_|_fill_in_");
                }
            } catch (Throwable ignored) {
            }
        }
        // Both bundles ride under their own keys so that fixBundleLoader can merge them with the
        // right class loader.
        if (realFillInExtras != null) {
            newIntent.putExtra("_docker_|_fill_in_", realFillInExtras);
        }
        if (realBaseExtras != null) {
            newIntent.putExtra("_docker_|_base_", realBaseExtras);
        }
        return new CallerIntentInfo(uid, creator, newIntent, realFillInExtras, realBaseExtras, callerProcess, callerActivity, options, userId);
    }

    public static boolean initProvider(Context context, String token, String auth, Bundle extras) {
        return context.getContentResolver().call(Uri.parse("content://" + token), "_docker_|_init_", auth, extras) != null;
    }

    /**
     * Sets the class loader on the intent and on the nested fill-in and base bundles stored by
     * restoreIntent, then makes their merge the intent's only extras. With neither bundle present,
     * only the loader changes.
     */
    public static Intent fixBundleLoader(Intent intent, ClassLoader classLoader) {
        intent.setExtrasClassLoader(classLoader);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return intent;
        }
        try {
            Bundle fill = extras.getBundle("_docker_|_fill_in_");
            Bundle base = extras.getBundle("_docker_|_base_");
            if (fill == null && base == null) {
                return intent;
            }
            if (fill != null) {
                fill.setClassLoader(classLoader);
            }
            if (base != null) {
                base.setClassLoader(classLoader);
            }
            // putAll lets base values win on duplicate keys: a key found in both bundles keeps the
            // original intent's value.
            if (fill != null && base != null) {
                fill.putAll(base);
            }
            if (fill == null) {
                fill = base;
            }
            // replaceExtras drops the outer extras, including the two wrapper keys. A throwable
            // stops the work silently and leaves whatever was already set.
            intent.replaceExtras(fill);
        } catch (Throwable ignored) {
        }
        return intent;
    }

    /**
     * In instances returned by readIntentInfo, uid and userId are never -1.
     */
    public static class WrappedIntentInfo {
        public int uid;
        public int userId;
        public ComponentName component;
        public Intent intent;
    }

    /**
     * Result of restoreIntent: extras holds the fill-in bundle and baseExtras the original's
     * extras. callerProcess, callerActivity and options can be non-null only on the service path.
     */
    public static class CallerIntentInfo {
        public final int uid;
        public final String creator;
        public final Intent intent;
        public final Bundle extras;
        public final Bundle baseExtras;
        public final com.dralerio.droidplugin.client.IDockerClient callerProcess;
        public final IBinder callerActivity;
        public final int userId;
        public final Bundle options;

        public CallerIntentInfo(int uid, String creator, Intent intent, Bundle fillIn, Bundle base, com.dralerio.droidplugin.client.IDockerClient process, IBinder activity, Bundle options, int userId) {
            this.uid = uid;
            this.creator = creator;
            this.intent = intent;
            this.extras = fillIn;
            this.baseExtras = base;
            this.callerProcess = process;
            this.callerActivity = activity;
            this.options = options;
            this.userId = userId;
        }

        /**
         * True when the fill-in extras contain Intent.EXTRA_ALARM_COUNT; no extras, or any error
         * while reading them, gives false.
         */
        public boolean hasAlarmCount() {
            if (extras != null) {
                try {
                    Bundle bundle = new Bundle(extras);
                    return bundle.containsKey(Intent.EXTRA_ALARM_COUNT);
                } catch (Throwable ignored) {
                }
            }
            return false;
        }
    }

    public static class IntentWrap {

        public final int uid;
        public final Intent intent;
        public final int userId;

        public IntentWrap(int uid, int userId, Intent intent) {
            this.uid = uid;
            this.intent = intent;
            this.userId = userId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("IntentWrap{");
            sb.append("uid=").append(uid);
            sb.append(", intent=").append(intent);
            sb.append(", userId=").append(userId);
            sb.append('}');
            return sb.toString();
        }
    }
}
