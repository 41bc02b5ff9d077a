/*
 * Forwards each ViewPager page selection to the main activity's static onPageSelected, passing the
 * held activity along with the position.
 */
package app.core;

import androidx.viewpager.widget.ViewPager;

import com.valtarel.fenshen.ui.main.MainActivity;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Kept for the listener's whole lifetime, because the static handler needs the activity passed
     * to it.
     */
    public final MainActivity activity;

    public MainPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        MainActivity.onPageSelected(this.activity, position);
    }

    /**
     * Scroll progress is ignored; only the position given to onPageSelected reaches the activity.
     */
    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Scroll state changes, such as a drag starting or settling, have no effect.
     */
    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int i) {
    }
}
