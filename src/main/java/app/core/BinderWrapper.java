/*
 * A RemoteCallback.Stub subclass that holds a ResultCallback2 target.
 */
package app.core;

public final class BinderWrapper extends RemoteCallback.Stub {

    public final ResultCallback2 target;

    public BinderWrapper(ResultCallback2 pc) {
        target = pc;
    }
}
