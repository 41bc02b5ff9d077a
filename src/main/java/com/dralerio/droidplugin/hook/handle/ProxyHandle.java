package com.dralerio.droidplugin.hook.handle;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dralerio.droidplugin.GangplankActivity;
import com.dralerio.droidplugin.client.DockerClient;

import lanrovex.IntentChecker;

/**
 * The handler of the activity-start methods: the calling package is swapped as IndexedHandle does,
 * and a clone's request to another app that the user has a copy of (a share, a login, a payment)
 * can be handed to the host's GangplankActivity, where the user picks the copy that takes it.
 */
public abstract class ProxyHandle extends IndexedHandle {

    public ProxyHandle(Context context) {
        super(context);
    }

    /**
     * Puts the hand-off in place of the intent at index when the intent is such a request: the
     * clone's intent, request code and options go in its original bundle, with the sender (the
     * calling package) and its user. The call keeps its result target, so the picked copy's result
     * comes back to the clone.
     */
    public boolean handleSharedIntent(Object[] args, int index) {
        Intent intent = (Intent) args[index];
        if (IntentChecker.isAllowed(intent)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        int resultTo = indexOfArg(args, IBinder.class, 1);
        int options = indexOfArg(args, Bundle.class, index + 1);
        Bundle original = new Bundle();
        original.putParcelable("intent", new Intent(intent));
        original.putInt("requestCode", resultTo > 0 && resultTo + 2 < args.length && args[resultTo + 2] instanceof Integer
                ? (Integer) args[resultTo + 2] : -1);
        if (options > 0) {
            original.putBundle("bOptions", (Bundle) args[options]);
        }
        Object sender = args[getPackageNameIndex()];
        Intent handoff = new Intent().setClassName(context.getPackageName(), GangplankActivity.class.getName())
                .putExtra("is_send", true)
                .putExtra("sender_user_id", DockerClient.getDefaultUserId())
                .putExtra("sender_real_package_name", sender instanceof String ? (String) sender : DockerClient.getPackageName())
                .putExtra("target_real_package_name", component != null ? component.getPackageName() : intent.getPackage())
                .putExtra("original_bundle", original);
        if (component != null) {
            handoff.putExtra("target_real_package_class_name", component.getClassName());
        }
        args[index] = handoff;
        return true;
    }
}
