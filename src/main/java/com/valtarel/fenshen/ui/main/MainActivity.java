package com.valtarel.fenshen.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.services.GuardNotificationService;
import com.valtarel.fenshen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityClickListener;
import app.core.AgreementUtil;
import app.core.DataPreloader;
import app.core.MainPageChangeListener;
import app.core.MineFragment;
import app.core.PluginListFragment;
import app.core.PrivacyDialog;

/**
 * The launcher: a header with the add button, the pages (the added apps' list first) in a
 * ViewPager and a tab per page under it. On a start without stored consent, the consent dialog
 * shows over it; agreeing runs the work after consent, disagreeing closes the app. The added apps
 * start loading at once (DataPreloader), before the list's page is made.
 */
public class MainActivity extends BaseActivity {
    public final List<Fragment> pages = new ArrayList<>();
    public final List<TextView> tabs = new ArrayList<>();
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DataPreloader.preload(getApplicationContext());
        addPage(new PluginListFragment(), R.string.tab_apps);
        addPage(new MineFragment(), R.string.tab_mine);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
        findViewById(R.id.main_add).setOnClickListener(new ActivityClickListener(this));
        onPageSelected(this, 0);

        if (!AgreementUtil.isAgreementAccepted()) {
            new PrivacyDialog(this, null).show();
        } else {
            // the app's ongoing notification keeps the copies' processes alive
            GuardNotificationService.launch(this);
        }
    }

    /** Adds a page and its tab, which selects it. */
    public void addPage(Fragment page, int titleRes) {
        final int position = pages.size();
        pages.add(page);
        ViewGroup tabBar = findViewById(R.id.main_tabs);
        TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_tab, tabBar, false);
        tab.setText(titleRes);
        tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
        tabBar.addView(tab);
        tabs.add(tab);
    }

    /** The page shown changed: its tab is marked selected. */
    public static void onPageSelected(MainActivity activity, int position) {
        for (int i = 0; i < activity.tabs.size(); i++) {
            activity.tabs.get(i).setSelected(i == position);
        }
    }
}
