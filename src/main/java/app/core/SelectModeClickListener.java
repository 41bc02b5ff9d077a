package app.core;

import android.app.Activity;
import android.view.View;

/**
 * The select-mode bar: leaves select mode and hides itself.
 */
public class SelectModeClickListener implements View.OnClickListener {
    public final PluginListFragment fragment;
    public final Activity activity;

    public SelectModeClickListener(PluginListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        v.setVisibility(View.GONE);
        if (fragment.adapter != null) {
            fragment.adapter.selectMode = false;
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
