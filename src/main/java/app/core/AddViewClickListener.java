package app.core;

import android.app.Activity;
import android.view.View;

/**
 * The list's add button: opens the add screen through the fragment.
 */
public class AddViewClickListener implements View.OnClickListener {
    public final PluginListFragment fragment;
    public final Activity activity;

    public AddViewClickListener(PluginListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isFinishing()) {
            fragment.onAddClick(v);
        }
    }
}
