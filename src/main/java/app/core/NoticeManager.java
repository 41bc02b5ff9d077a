package app.core;

import android.content.BroadcastReceiver;
import android.view.View;

/**
 * The notice overlay that is up now: its two views in the window manager and the local receiver
 * registered while it shows; CloseOverlayListener takes them down.
 */
public class NoticeManager {
    public static BroadcastReceiver receiver;
    public static View overlayView;
    public static View secondaryView;
}
