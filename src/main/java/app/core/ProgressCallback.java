/*
 * Callback for reporting progress changes, active state and completion to a listener.
 */
package app.core;

public interface ProgressCallback {

    void setActive(boolean active);

    void onFinished();

    /** 进度更新回调。 */
    void onProgress(int progress);
}
