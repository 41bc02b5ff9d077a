/*
 * Passes a click to the first MenuHost in the activity's pages list by calling its onAddClick with
 * the clicked view.
 */
package app.core;

import android.view.View;

import com.valtarel.fenshen.ui.main.MainActivity;

public class ActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ActivityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for(int i=0;i<activity.pages.size();i++){
            if(activity.pages.get(i) instanceof MenuHost){
                ((MenuHost)activity.pages.get(i)).onAddClick(v);
                // The loop stops at the first match. If no page is a MenuHost, the click does
                // nothing.
                return;
            }
        }
    }
}
