package com.valtarel.fenshen.ui.apps;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;
import com.valtarel.fenshen.ui.view.SideIndexBar;

import java.util.ArrayList;
import java.util.List;

import app.core.AmountDialog;
import app.core.AppListData;
import app.core.AppListLoader;
import app.core.ListItem;

/**
 * The add screen: the device's apps that can be added (AppListLoader), the hot ones first, then
 * under the first letter of their label (of its pinyin for a Chinese label), with a letter index
 * at the side. Picking an app asks how many copies to add (AmountDialog); the screen then closes
 * with RESULT_OK and the extras "pkg", "appName" and "count".
 */
public class AddAppActivity extends BaseActivity implements AmountDialog.AmountListener {
    public final List<ListItem> items = new ArrayList<>();
    public RecyclerView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        findViewById(R.id.add_app_back).setOnClickListener(v -> finish());
        listView = findViewById(R.id.app_list);
        final LinearLayoutManager layout = new LinearLayoutManager(this);
        listView.setLayoutManager(layout);
        listView.setAdapter(new RowAdapter());

        SideIndexBar indexBar = findViewById(R.id.side_index_bar);
        indexBar.setHintView((TextView) findViewById(R.id.index_hint));
        indexBar.setOnIndexChangedListener((letter, index) -> {
            String header = "*".equals(letter) ? getString(R.string.hot_app) : letter;
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                if ((item.type == 1 || item.type == 4) && header.equals(item.label)) {
                    layout.scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(AppListLoader.refreshReceiver, filter);

        AppListLoader.getAppList(true).observe(this, data -> show(data, indexBar));
    }

    private void show(AppListData data, SideIndexBar indexBar) {
        items.clear();
        items.addAll(data.items);
        indexBar.setItems(data.letters);
        listView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(AppListLoader.refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfirm(ListItem item, int amount) {
        Intent data = new Intent();
        data.putExtra("pkg", item.packageName);
        data.putExtra("appName", item.label);
        data.putExtra("count", amount);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 0 ? R.layout.item_add_app : R.layout.item_add_app_header;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ListItem item = items.get(position);
            View view = holder.itemView;
            if (item.type != 0) {
                ((TextView) view).setText(item.type == 3 ? "" : item.label);
                return;
            }
            ((TextView) view.findViewById(R.id.app_label)).setText(item.label);
            if (item.icon == null) {
                item.icon = item.packageInfo.applicationInfo.loadIcon(getPackageManager());
            }
            ImageView icon = view.findViewById(item.isPlugin ? R.id.app_icon_added : R.id.app_icon);
            icon.setImageDrawable(item.icon);
            view.findViewById(R.id.app_icon_added).setVisibility(item.isPlugin ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.app_icon).setVisibility(item.isPlugin ? View.GONE : View.VISIBLE);
            view.setOnClickListener(v -> new AmountDialog(AddAppActivity.this, item, AddAppActivity.this).show());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
