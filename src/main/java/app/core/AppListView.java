package app.core;

/**
 * The list screen as the installer sees it: it is handed the listener for an install's progress.
 */
public interface AppListView {
    void setProgressListener(ProgressListener listener);
}
