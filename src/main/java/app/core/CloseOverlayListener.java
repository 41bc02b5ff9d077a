/*
 * Closes an on-screen overlay when clicked: it unregisters NoticeManager's local receiver and
 * removes NoticeManager's two views through the window manager it was built with, clearing each
 * static field after use.
 */
package app.core;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.dralerio.droidplugin.PluginApplication;

public final class CloseOverlayListener implements View.OnClickListener {
    /**
     * The views are removed through this manager, so it should be the one they were added to.
     */
    public final WindowManager windowManager;

    public CloseOverlayListener(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    @Override
    public void onClick(View v) {
        // All steps share one try; an exception at any step is swallowed and the steps after it
        // are skipped.
        try {
            LocalBroadcastManager.getInstance(PluginApplication.getAppContext()).unregisterReceiver(NoticeManager.receiver);
            NoticeManager.receiver = null;
            // The null checks let a later click pass without removing a view twice.
            if (NoticeManager.overlayView != null) {
                windowManager.removeView(NoticeManager.overlayView);
                NoticeManager.overlayView = null;
            }
            if (NoticeManager.secondaryView != null) {
                windowManager.removeView(NoticeManager.secondaryView);
                NoticeManager.secondaryView = null;
            }
        } catch (Exception ignored) {
        }
    }
}
