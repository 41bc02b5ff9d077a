/*
 * Handles a click on the memory-cleaning entry: it opens CleanMemoryActivity from the fragment's
 * host activity, then records a count report under a fixed key.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.ui.cleanmemory.CleanMemoryActivity;

public class CleanMemoryClickListener implements View.OnClickListener {
    public final MineFragment fragment;

    public CleanMemoryClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CleanMemoryActivity.start((Activity) fragment.getHostActivity());
        ReportClient.countReport("sk_mine_clean");
    }
}
