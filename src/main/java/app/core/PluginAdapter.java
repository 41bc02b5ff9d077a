package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valtarel.fenshen.R;

import java.util.List;

/**
 * The main grid: one tile per added app's copy (icon, label with its copy number from the second
 * copy on, badge count) and the promo tiles. A tile's click goes through AppClickListener, a long
 * press opens its menu; a promo tile opens the membership page.
 */
public class PluginAdapter extends RecyclerView.Adapter<PluginAdapter.TileHolder> {
    public List<AppItem> items;
    public PluginListFragment fragment;
    public boolean selectMode = false;

    public static class TileHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final TextView badge;
        public final View mark;

        public TileHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.tile_icon);
            label = view.findViewById(R.id.tile_label);
            badge = view.findViewById(R.id.tile_badge);
            mark = view.findViewById(R.id.tile_select_mark);
        }
    }

    public void bindData(PluginListFragment fragment, List<AppItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plugin, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        AppItem item = items.get(position);
        if (item.getType() != 0) {
            PromoItem promo = (PromoItem) item;
            holder.icon.setImageResource(promo.iconRes);
            holder.label.setText(promo.text);
            holder.badge.setVisibility(View.GONE);
            holder.mark.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new MainVipClickListener(fragment, (FragmentActivity) fragment.getActivity()));
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        final AppEntry entry = (AppEntry) item;
        if (entry.icon != null) {
            holder.icon.setImageDrawable(entry.icon);
        } else {
            holder.icon.setImageResource(R.mipmap.app_clone_badge);
        }
        holder.label.setText("1".equals(entry.subtitle) ? entry.label : entry.label + " " + entry.subtitle);
        holder.label.setEnabled(entry.enabled);
        holder.badge.setVisibility(entry.badgeCount > 0 ? View.VISIBLE : View.GONE);
        holder.badge.setText(entry.badgeCount > 99 ? "99+" : String.valueOf(entry.badgeCount));
        holder.mark.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        final AppActionListener action = new AppActionListener(this, holder.itemView, holder.mark);
        holder.itemView.setOnClickListener(new AppClickListener(action, entry, fragment));
        holder.itemView.setOnLongClickListener(v -> {
            action.showMenu(fragment, entry);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
