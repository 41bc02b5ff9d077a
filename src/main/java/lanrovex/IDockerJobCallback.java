package lanrovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which a clone's job, run in its stub process, tells the host's job
 * service that it ended (and whether it wants to run again). Written by hand like IDockerClient.
 */
public interface IDockerJobCallback extends IInterface {
    String DESCRIPTOR = "lanrovex.IDockerJobCallback";
    int TRANSACTION_jobFinished = IBinder.FIRST_CALL_TRANSACTION;

    void jobFinished(int jobId, boolean needsReschedule) throws RemoteException;

    abstract class Stub extends Binder implements IDockerJobCallback {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDockerJobCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDockerJobCallback ? (IDockerJobCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_jobFinished) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            jobFinished(data.readInt(), data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IDockerJobCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void jobFinished(int jobId, boolean needsReschedule) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(jobId);
                    data.writeInt(needsReschedule ? 1 : 0);
                    remote.transact(TRANSACTION_jobFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
