package app.core;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.valtarel.fenshen.ui.help.FeedbackActivity;

/** JavaScript bridge that lets a web page open the feedback screen. */
public class FeedbackOpener {
    public Context context;

    public FeedbackOpener(Context context) {
        this.context = context;
    }

    /**
     * Only methods with this annotation can be called from page script, which calls this one by
     * name.
     */
    @JavascriptInterface
    public void openFeedBack() {
        Context context = this.context;
        // The activity is started from the context passed to the constructor.
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
