package app.core;

import android.app.Activity;

/**
 * The confirmation before a copy on the clean-memory list is turned off: confirming turns it off,
 * cancelling leaves it on.
 */
public class ActionCallback implements ConfirmDialog.DialogCallback {
    public final MenuAdapter.ItemViewHolder holder;
    public final Activity activity;
    public final ToggleEntry entry;
    public final int position;

    public ActionCallback(MenuAdapter.ItemViewHolder holder, Activity activity, ToggleEntry entry, int position) {
        this.holder = holder;
        this.activity = activity;
        this.entry = entry;
        this.position = position;
    }

    @Override
    public void onPositive() {
        holder.toggleEnabled(activity, entry, position);
    }

    @Override
    public void onNegative() {
    }
}
