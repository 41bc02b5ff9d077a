/*
 * Moves one-way IMessenger.send transactions off the calling thread. init, which runs only if
 * IMessengerRef.Stub.Class is non-null, records the send transaction code and creates one shared
 * executor; before that, wrapBinder returns null. A MessengerBinder decodes each matching one-way
 * send back into a Message and submits a MessageTask. That task re-encodes the message and
 * transacts it on the underlying binder. Two-way calls, other codes and parcels that fail to
 * decode go straight to the wrapped binder.
 */
package lanrovex;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralerio.helper.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class MessengerHook {

    /**
     * Set by init; wrapBinder returns null while this is false.
     */
    public static boolean initialized;
    public static int transactionCode;
    public static ExecutorService executor;

    public static int getTransactionCode() {
        return transactionCode;
    }

    public static void deliverMessage(IBinder target, Message message) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Writes the layout that MessengerBinder.transact reads: interface token, then 1 as
            // the non-null marker, then the message.
            data.writeInterfaceToken("android.os.IMessenger");
            data.writeInt(1);
            message.writeToParcel(data, 0);
            // target is the unwrapped binder, so this call is not intercepted again; failures are
            // only logged, and both parcels are recycled in finally.
            target.transact(getTransactionCode(), data, reply, 0);
        } catch (Throwable e) {
            Log.e("Error", e.getMessage());
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public static void sendMessage(IBinder target, Message message) {
        deliverMessage(target, message);
    }

    public static class MessageTask implements Runnable {

        public final MessengerBinder binder;
        public final Message message;

        public MessageTask(MessengerBinder b, Message m) {
            binder = b;
            message = m;
        }

        @Override
        public void run() {
            MessengerHook.sendMessage(binder.getBinder(), message);
        }
    }


    public static class MessengerBinder extends BinderProxyHook.ProxyBinder {
        public MessengerBinder(IBinder iBinder) {
            super(iBinder, null);
        }

        // One-way IMessenger.send calls are decoded and re-sent on the executor
        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (getTransactionCode() == code) {
                // A null reply parcel means the caller waits for no answer, so the send can be
                // deferred; calls that pass a reply parcel are forwarded synchronously.
                if (reply == null) {
                    Message msg = null;
                    try {
                        // Rewinds to the start, since writing leaves the position past the data;
                        // any decode failure leaves msg null, and the parcel is forwarded
                        // unchanged.
                        data.setDataPosition(0);
                        data.enforceInterface("android.os.IMessenger");
                        int anInt = data.readInt();
                        // 0 is the marker for a null Message.
                        if (anInt != 0) {
                            msg = Message.CREATOR.createFromParcel(data);
                        }
                    } catch (Throwable e) {
                    }
                    if (msg != null) {
                        try {
                            // Returns true without forwarding; if submit throws, control falls
                            // through to the direct transact below.
                            getExecutor().submit(new MessageTask(this, msg));
                            return true;
                        } catch (Throwable thr) {
                            thr.printStackTrace();
                        }
                    }
                }
            }
            return super.transact(code, data, reply, flags);
        }
    }

    public static void init() {
        if (IMessengerRef.Stub.Class != null) {
            initialized = true;
            transactionCode = IMessengerRef.Stub.TRANSACTION_send.get();
            executor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
                @Override
                public final Thread newThread(Runnable r) {
                    Thread th = new Thread(r);
                    th.setName("MTP");
                    return th;
                }
            });
        }
    }

    public static ExecutorService getExecutor() {
        return executor;
    }


    /**
     * Returns null rather than the input when not initialized, when given null, or when the binder
     * is already a ProxyBinder, so callers must keep the original binder in those cases.
     */
    public static IBinder wrapBinder(IBinder iBinder) {
        if (initialized) {
            if (iBinder instanceof IBinder) {
                if (!(iBinder instanceof BinderProxyHook.ProxyBinder)) {
                    return new MessengerBinder(iBinder);
                }
            }
        }
        return null;
    }


}
