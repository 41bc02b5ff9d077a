/*
 * Handles a tap on an app entry: it hides the owner's action view, clears the entry's badge count,
 * passes the fragment and entry to the owner's onAction, then sends a click report.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;
import java.util.Map;

public class AppClickListener implements View.OnClickListener {
    public final AppActionListener owner;
    public final AppEntry info;
    public final Fragment fragment;

    public AppClickListener(AppActionListener owner, AppEntry info, Fragment fragment) {
        this.owner = owner;
        this.info = info;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        owner.actionView.setVisibility(View.GONE);
        info.badgeCount = 0;
        owner.onAction(fragment, info);
        Map<String, String> props = new HashMap<>();
        // The report value joins name, subtitle and user id with underscores, so name "x",
        // subtitle "y" and user 0 give "x_y_0".
        props.put("pkg_name", info.name + "_" + info.subtitle + "_" + info.userId);
        ReportClient.countReport("sk_app_click", props);
    }
}
