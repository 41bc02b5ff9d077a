/*
 * A RemoteCallback.Stub subclass that only carries a ResultCallback2 in its public delegate field.
 */
package app.core;

public final class CallbackHolder extends RemoteCallback.Stub {

    public final ResultCallback2 delegate;

    public CallbackHolder(ResultCallback2 delegate) {
        this.delegate = delegate;
    }

}
