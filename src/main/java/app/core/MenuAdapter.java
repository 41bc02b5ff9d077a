/*
 * RecyclerView adapter that lists plugin entries, each with an icon, a title and a button that
 * turns the entry on or off. Binding fills in only ToggleEntry items: the icon comes from
 * PluginUserRegistry and the button image follows the enabled flag. A tap on the button either
 * asks for confirmation before disabling or flips the flag at once. toggleEnabled saves the new
 * state through DockerPluginManager and rebinds that one row.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtarel.fenshen.R;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * The view holders' click handler reads this list directly, and a null list shows no rows.
     */
    public List<? extends ListEntry> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        ListEntry pd = items.get(position);
        // Other ListEntry types are skipped, leaving whatever a recycled holder showed before.
        if (pd instanceof ToggleEntry) {
            ToggleEntry entry = (ToggleEntry) pd;
            PluginUserRegistry pur = PluginUserRegistry.getInstance();
            pur.loadIcon(holder.iconView, entry.name, entry.className);
            // The package name is used as the title; the subtitle shows only when the package name
            // is null or empty.
            if (TextUtils.isEmpty(entry.packageName)) {
                holder.titleView.setText(entry.subtitle);
            } else {
                holder.titleView.setText(entry.packageName);
            }
            // Enabled entries show the uninstall image and disabled ones the unlock image, so the
            // button matches what a tap will do.
            if (entry.enabled) {
                holder.getMoreButton().setImageResource(R.drawable.btn_panda_uninstall);
            } else {
                holder.getMoreButton().setImageResource(R.drawable.btn_unlock);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
    
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public final ImageView moreButton;

        public ItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.title);
            moreButton = view.findViewById(R.id.more_button);
            moreButton.setOnClickListener(view1 -> {
                int position = getAdapterPosition();
                final ListEntry pd = items.get(position);
                if (pd instanceof ToggleEntry) {
                    final ToggleEntry ai = (ToggleEntry) pd;
                    // Only disabling asks for confirmation, and only when the context is an
                    // Activity that can host the dialog. Enabling, or a tap from a non-Activity
                    // context, toggles immediately.
                    if (ai.enabled && view1.getContext() instanceof Activity) {
                        Activity activity = (Activity) view1.getContext();
                        ConfirmDialog confirmDialog = new ConfirmDialog(activity, new ActionCallback(ItemViewHolder.this, activity, ai, position));
                        confirmDialog.titleView.setText(R.string.confirm_disable_title);
                        confirmDialog.messageView.setText(R.string.confirm_disable_message);
                        confirmDialog.positiveButton.setText(R.string.confirm_disable_ok);
                        confirmDialog.negativeButton.setText(R.string.confirm_disable_cancel);
                        confirmDialog.show();
                    } else {
                        toggleEnabled(view1.getContext(), ai, position);
                    }
                }
            });
        }

        public ImageView getMoreButton() {
            return moreButton;
        }

        /**
         * Flips the flag in memory first, then stores it keyed by entry name and userId. It then
         * reports one changed item at position, so onBindViewHolder swaps the button image.
         */
        public final void toggleEnabled(Context context, ToggleEntry entry, int position) {
            entry.enabled = !entry.enabled;
            DockerPluginManager.getInstance().setPluginEnabled(context, entry.name, entry.userId, entry.enabled);
            MenuAdapter.this.notifyItemRangeChanged(position, 1, null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_menu, parent, false);
        ItemViewHolder menuItem = new ItemViewHolder(view);
        return menuItem;
    }
}
