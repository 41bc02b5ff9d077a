package app.core;

import android.app.Activity;
import android.view.View;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;

/**
 * The list's manage button: enters select mode, in which a tile's click opens its menu, and
 * shows the bar that leaves it.
 */
public class MainMenuClickListener implements View.OnClickListener {
    public final PluginListFragment fragment;
    public final Activity activity;
    public final View rootView;

    public MainMenuClickListener(PluginListFragment fragment, Activity activity, View rootView) {
        this.fragment = fragment;
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onClick(View v) {
        if (fragment.adapter == null) {
            return;
        }
        fragment.adapter.selectMode = true;
        fragment.adapter.notifyDataSetChanged();
        rootView.findViewById(R.id.tip_select_mode).setVisibility(View.VISIBLE);
        ReportClient.countReport("sk_main_menu");
    }
}
