package app.core;

import android.view.View;

/**
 * A page of the main screen that takes the main screen's "add" click (ActivityClickListener).
 */
public interface MenuHost {
    void onAddClick(View v);
}
