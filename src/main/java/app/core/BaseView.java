package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.qihoo360.mobilesafe.api.Pref;

/**
 * A permission prompt shown in a context: a subclass may first offer its ROM's page, then the base
 * shows the prompt's title and summary. applyChoice keeps what the user chose.
 */
public abstract class BaseView {
    public final Context context;

    public BaseView(Context context) {
        this.context = context;
    }

    public void showPrompt(String title, String summary, Drawable icon, int level, boolean granted, String tag) {
        Toast.makeText(context, summary == null ? title : title + "\n" + summary, Toast.LENGTH_LONG).show();
    }

    public void applyChoice(boolean granted) {
        Pref.getDefaultSharedPreferences().edit().putBoolean("permission_prompt_granted", granted).apply();
    }
}
