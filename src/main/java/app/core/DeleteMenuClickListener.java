/*
 * Click handler for a popup menu's delete entry that opens a confirmation dialog wired to a
 * DeleteAction for the chosen app. It also hides the optional container, closes the popup and
 * counts the click.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

// 删除APP
public final class DeleteMenuClickListener implements View.OnClickListener {
    public final PluginListFragment menuHost;
    public final AppEntry item;
    public final View container;
    public final PopupWindow popup;
    /**
     * Extra parameters sent with the sk_menu_delete count, which is sent on every click, even when
     * no dialog opened.
     */
    public final HashMap reportParams;
    public final Activity activity;

    public DeleteMenuClickListener(Activity activity, PluginListFragment fragment, AppEntry appEntry, View view, PopupWindow popup, HashMap params) {
        this.activity = activity;
        this.menuHost = fragment;
        this.item = appEntry;
        this.container = view;
        this.popup = popup;
        this.reportParams = params;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        PluginListFragment plf = this.menuHost;
        AppEntry ai = this.item;
        // The dialog is shown only while the activity is alive and an entry exists, but the menu
        // is closed in every case.
        if (null != activity && !activity.isFinishing() && null != ai) {
            DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(activity, new DeleteAction(activity, ai, plf));
            confirmDialog.show();
        }
        if (null != container)
            container.setVisibility(View.GONE);
        if (popup.isShowing()) {
            popup.dismiss();
        }
        // 上报
        ReportClient.countReport("sk_menu_delete", reportParams);
    }
}
