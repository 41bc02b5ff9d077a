/*
 * Shows one list entry as a RecyclerView row. The constructor looks up the child views once, and
 * bind fills them from an AppEntry and wires two click targets. A click on the indicator runs
 * openEntry, which clears the entry's red dot and then shows a notice dialog whose confirmation
 * goes back to the owning fragment. A click on the whole row goes to ItemClickListener along with
 * the bound position.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public class ItemViewHolder extends RecyclerView.ViewHolder implements ListItem {

    public ImageView iconView;
    public TextView titleView;
    public ViewGroup itemLayout;
    public TextView redNumberView;
    public View indicatorView;
    public View redDotView;
    public ViewGroup contentContainer;
    public WeakReference<Fragment> fragmentRef;

    public ItemViewHolder(View view) {
        super(view);
        this.indicatorView = view.findViewById(R.id.indicator);
        this.iconView = (ImageView) view.findViewById(R.id.item_icon);
        this.titleView = (TextView) view.findViewById(R.id.item_title);
        this.itemLayout = (ViewGroup) view.findViewById(R.id.item);
        this.contentContainer = (ViewGroup) view.findViewById(R.id.content_container);
        this.redDotView = view.findViewById(R.id.red_dot);
        this.redNumberView = (TextView) view.findViewById(R.id.red_number);
        // 0 is View.VISIBLE, so the row is shown from the start.
        this.itemLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(ItemHost owner, int i, ListEntry entry) {
        // The owner must be a Fragment or the cast throws; a null owner passes the cast and ends
        // the bind at the next check.
        final Fragment fragment = (Fragment) owner;
        if (fragment == null || entry == null) {
            return;
        }
        this.fragmentRef = new WeakReference<>(fragment);
        // Entries of other types are ignored, so a recycled holder keeps whatever an earlier bind
        // set.
        if (entry instanceof AppEntry) {
            final AppEntry appEntry = (AppEntry) entry;
            this.titleView.setText(appEntry.title);
            this.iconView.setImageDrawable(appEntry.icon);
            if (appEntry.showRedDot) {
                this.redDotView.setVisibility(View.VISIBLE);
            } else {
                this.redDotView.setVisibility(View.GONE);
            }
            // Counts above 99 are capped: 150 shows "99+", 7 shows "7", and 0 or less hides the
            // badge with GONE (8).
            if (appEntry.badgeCount > 0) {
                if (appEntry.badgeCount > 99) {
                    this.redNumberView.setText("99+");
                } else {
                    this.redNumberView.setText(String.valueOf(appEntry.badgeCount));
                }
                this.redNumberView.setVisibility(View.VISIBLE);
            } else {
                this.redNumberView.setVisibility(View.GONE);
            }
            this.indicatorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemViewHolder.this.openEntry(fragment, appEntry);
                }
            });
            this.itemLayout.setOnClickListener(new ItemClickListener(this, i, appEntry));
        }
    }

    public final void openEntry(final Fragment fragment, final AppEntry appEntry) {
        Activity activity = fragment.getActivity();
        // Nothing happens once the fragment has no activity or its activity is finishing, so no
        // dialog opens over a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The red dot is cleared once, in three places: the flag, the view and the cache key built
        // as name, underscore and index. For example, name alpha with index 3 gives "alpha_3".
        if (appEntry.showRedDot) {
            appEntry.showRedDot = false;
            this.redDotView.setVisibility(View.GONE);
            PluginCache pluginCache = PluginCache.getInstance();
            String str = appEntry.name;
            int i = appEntry.index;
            pluginCache.redDots.remove(str + "_" + i);
        }
        NoticeDialogs.show(activity, appEntry, new DialogCallbacks.Listener() {
            @Override
            public void onConfirm() {
                Fragment fragment2 = fragment;
                // Only fragments that implement FragmentCallback hear about a confirmation; a
                // cancel does nothing.
                if (fragment2 == null || !(fragment2 instanceof FragmentCallback)) {
                    return;
                }
                ((FragmentCallback) fragment2).onItemConfirmed(appEntry);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
