/*
 * A Runnable that passes its target to PendingWork.prepare and then calls the target's execute, in
 * that order.
 */
package app.core;

public class DeferredRunner implements Runnable {
    public final PendingWork target;

    public DeferredRunner(PendingWork presenter) {
        target = presenter;
    }

    @Override
    public void run() {
        PendingWork.prepare(target);
        target.execute();
    }
}
