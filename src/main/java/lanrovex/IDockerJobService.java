package lanrovex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

/**
 * Binder contract through which the host's job service has a clone's job run in the clone's stub
 * process: the job's id as the clone scheduled it, its service class and extras, and the callback
 * that hears its end. Written by hand like IDockerClient.
 */
public interface IDockerJobService extends IInterface {
    String DESCRIPTOR = "lanrovex.IDockerJobService";
    int TRANSACTION_startJob = IBinder.FIRST_CALL_TRANSACTION;

    void startJob(int jobId, String className, PersistableBundle extras, IDockerJobCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDockerJobService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDockerJobService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDockerJobService ? (IDockerJobService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_startJob) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            startJob(data.readInt(), data.readString(), data.readPersistableBundle(getClass().getClassLoader()),
                    IDockerJobCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IDockerJobService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startJob(int jobId, String className, PersistableBundle extras, IDockerJobCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(jobId);
                    data.writeString(className);
                    data.writePersistableBundle(extras);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startJob, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
