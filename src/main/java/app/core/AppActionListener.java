package app.core;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchActivity;

import java.util.HashMap;

/**
 * What a tile does: outside select mode it opens the added app through the launch screen; in
 * select mode (and on a long press) it shows the tile's menu. actionView is the tile's
 * select-mode mark.
 */
public class AppActionListener {
    public final PluginAdapter adapter;
    public final View tileView;
    public final View actionView;

    public AppActionListener(PluginAdapter adapter, View tileView, View actionView) {
        this.adapter = adapter;
        this.tileView = tileView;
        this.actionView = actionView;
    }

    public void onAction(Fragment fragment, AppEntry entry) {
        Activity activity = fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (adapter.selectMode) {
            showMenu((PluginListFragment) fragment, entry);
            return;
        }
        Intent intent = new Intent(activity, PluginAppLaunchActivity.class);
        intent.putExtra("pkg", entry.name);
        intent.putExtra("userId", entry.userId);
        activity.startActivity(intent);
    }

    /** The tile's menu, under the tile: delete. */
    public void showMenu(PluginListFragment fragment, AppEntry entry) {
        Activity activity = fragment.getActivity();
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_plugin_menu, null);
        PopupWindow popup = new PopupWindow(content, tileView.getWidth() > 0 ? tileView.getWidth() : 300,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg_name", entry.name);
        content.findViewById(R.id.menu_delete).setOnClickListener(
                new DeleteMenuClickListener(activity, fragment, entry, actionView, popup, params));
        popup.showAsDropDown(tileView);
    }
}
