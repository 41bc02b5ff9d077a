/*
 * Opens the member info page from the main list and counts the click.
 */
package app.core;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.qihoo360.mobilesafe.report.ReportClient;

public class MainVipClickListener implements View.OnClickListener {
    public final FragmentActivity activity;

    public MainVipClickListener(PluginListFragment pluginListFragment, FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public void onClick(View view) {
        // The cast assumes getInstance returns a MemberManager. The tag records the main page as
        // the source, and the count is reported after the page is opened.
        IMemberManager service = MemberManager.getInstance();
        ((MemberManager) service).openMemberInfo(this.activity, "from_main_page");
        ReportClient.countReport("sk_main_vip");
    }
}
