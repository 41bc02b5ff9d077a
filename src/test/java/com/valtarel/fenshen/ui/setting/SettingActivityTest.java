package com.valtarel.fenshen.ui.setting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.core.StartupSupport;

import com.valtarel.fenshen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
