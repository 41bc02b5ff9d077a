package com.dralerio.droidplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs in the chosen clone's process, for its user, where GangplankActivity hands a share, login
 * or pay request: it starts the sender's original intent there, so that the clone answers it, and
 * passes the clone's result back.
 */
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle original = getIntent().getBundleExtra("original_bundle");
        Intent target = original != null ? (Intent) original.getParcelable("intent") : null;
        if (target == null) {
            finish();
            return;
        }
        // the activity hook answers the clone's getCallingPackage/getCallingActivity from these
        target.putExtra("magic_docker_calling_package", getIntent().getStringExtra("sender_real_package_name"));
        target.putExtra("magic_docker_calling_activity", getIntent().getStringExtra("callback_className"));
        int requestCode = original.getInt("requestCode", -1);
        if (requestCode < 0) {
            startActivity(target);
            finish();
        } else {
            startActivityForResult(target, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
