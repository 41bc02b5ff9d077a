package app.core;

import android.view.View;

import com.valtarel.fenshen.R;

/**
 * Hides the first-run permission tip.
 */
public class ApplyPermissionTipTask implements Runnable {
    public final PluginListFragment fragment;

    public ApplyPermissionTipTask(PluginListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.rootView != null) {
            fragment.rootView.findViewById(R.id.tip_apply_permission).setVisibility(View.GONE);
        }
    }
}
