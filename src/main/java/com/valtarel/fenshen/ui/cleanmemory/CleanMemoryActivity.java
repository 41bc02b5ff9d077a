/*
 * Lists entries for a memory clean and runs the clean when the button is tapped. onCreate wires a
 * RecyclerView to a MenuAdapter, then hands a MemoryScanTask to TaskExecutor. The task loads
 * entries and posts them into a PostLiveData that the activity observes, so results reach the
 * screen through an observer tied to the activity's lifecycle. The observer keeps the list in
 * items, and onClick later passes it to CleanMemoryHelper.clean. A tap before the first result
 * arrives therefore passes null.
 */
package com.valtarel.fenshen.ui.cleanmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AdSdkManager;
import app.core.BundleUtil;
import app.core.CleanMemoryHelper;
import app.core.ListEntry;
import app.core.MemberManager;
import app.core.MenuAdapter;
import app.core.PostLiveData;
import app.core.ResultObserver;
import app.core.StatusBarUtil;
import app.core.TaskExecutor;

import java.util.List;

public class CleanMemoryActivity extends BaseActivity implements View.OnClickListener {

    public View cleanButton;
    public MenuAdapter adapter;
    /**
     * Latest scan result, null until the observer first fires; it is stored even when null or
     * empty, unlike the adapter's list.
     */
    public List<? extends ListEntry> items = null;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClean) {
            // The ad policy starts only when pay is not allowed and isFeatureEnabled(2) is true;
            // animation and clean run in every case.
            if (!((MemberManager) MemberManager.getInstance()).isPayAllowed() && AdSdkManager.getInstance().isFeatureEnabled(2))
                AdSdkManager.getInstance().policy.start();

            CleanMemoryHelper.playAnimation(this);
            CleanMemoryHelper.clean(this, items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(R.layout.activity_clean_memory);
        cleanButton = findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.memory_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MenuAdapter();
        recyclerView.setAdapter(adapter);
        PostLiveData<List<? extends ListEntry>> resultHolder = new PostLiveData<>();
        resultHolder.observe(this, new ResultObserver<List<? extends ListEntry>>() {
            @Override
            public void invoke(final List<? extends ListEntry> value) {
                items = value;
                // A null or empty result leaves the adapter's current contents on screen; only a
                // non-empty list replaces them.
                if (value != null && value.size() > 0) {
                    adapter.items = value;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        TaskExecutor.execute(new MemoryScanTask(resultHolder));
        ReportClient.countReport("sk_clean_setting");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // animationView is a static field on CleanMemoryHelper, so it outlives this activity; it
        // is cancelled if running and then cleared so the reference does not survive the screen.
        if (CleanMemoryHelper.animationView != null) {
            if (CleanMemoryHelper.animationView.isAnimating())
                CleanMemoryHelper.animationView.cancelAnimation();

            CleanMemoryHelper.animationView = null;
        }
    }

    /**
     * Holds only the PostLiveData, not the activity, and loads entries with the application
     * context, so the task needs no activity reference while it runs.
     */
    public static class MemoryScanTask implements Runnable {

        public final PostLiveData<List<? extends ListEntry>> callback;

        public MemoryScanTask(PostLiveData<List<? extends ListEntry>> callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            List<ListEntry> items = BundleUtil.loadEntries(PluginApplication.getAppContext());
            callback.post(items);
        }
    }
}
