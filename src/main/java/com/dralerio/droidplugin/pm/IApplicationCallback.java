package com.dralerio.droidplugin.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder that a stub process registers with the engine's server when its application starts; the
 * server holds it in a RemoteCallbackList, whose death notice tells it that the process is gone.
 * It carries no calls of its own.
 */
public interface IApplicationCallback extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.pm.IApplicationCallback";

    class Stub extends Binder implements IApplicationCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IApplicationCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IApplicationCallback) {
                return (IApplicationCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IApplicationCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
