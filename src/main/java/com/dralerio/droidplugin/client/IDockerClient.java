/*
 * Defines a Binder interface together with its marshalling for calls across processes. Callers get
 * an instance through Stub.asInterface, which returns the local Stub when the binder lives in the
 * same process and otherwise wraps it in a Proxy. Each Proxy method writes the interface token and
 * its arguments into a pooled Parcel, calls transact with a fixed code, rethrows any remote
 * exception and reads the result. Stub.onTransact does the reverse: it checks the token, reads the
 * arguments in the same order, calls the implementation and writes the reply. The codes and the
 * field order on both sides must stay in step, or the receiver misreads the data.
 */
package com.dralerio.droidplugin.client;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDockerClient extends IInterface {
    /**
     * Server side: an implementation extends Stub, which is itself the Binder object handed to
     * other processes, and only supplies the interface methods.
     */
    public static abstract class Stub extends Binder implements com.dralerio.droidplugin.client.IDockerClient {
        /**
         * Client side: holds the remote binder and turns every method call into one blocking
         * transact round trip.
         */
        public static class Proxy implements com.dralerio.droidplugin.client.IDockerClient {
            /**
             * Every transaction goes through this binder. asBinder returns it, so the proxy can be
             * passed on to other processes as the same remote object.
             */
            public IBinder remote;

            public Proxy(IBinder binder) {
                this.remote = binder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public int getRunningCount() throws RemoteException {
                int _result = 0;
                // Parcels come from a pool and are recycled in the finally block even when
                // transact or readException throws, so every obtain is paired with a recycle.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, because the Stub's enforceInterface rejects
                    // the call when it does not match the descriptor.
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // Flag 0 makes this a two-way call, so the calling thread waits until the
                    // remote reply has been written.
                    this.remote.transact(1, _data, _reply, 0);
                    // readException must come before reading the result: it rethrows an exception
                    // the remote side reported in place of a reply.
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public int lookupByName(String name) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // A null name is written as a null string, and the stub reads it back as null.
                    _data.writeString(name);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public IBinder getProviderBinder(ProviderInfo provider) throws RemoteException {
                IBinder _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // Nullable parcelables use a presence flag: 1 followed by the object's parcel
                    // form, or 0 alone. The stub reads the flag before deciding whether to
                    // unparcel.
                    if (provider != null) {
                        _data.writeInt(1);
                        provider.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // May be null when the remote side returns no binder for the provider.
                    _result = _reply.readStrongBinder();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public void registerWithComponent(com.dralerio.droidplugin.client.IDockerClient callback, IBinder client, ComponentName component) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // A null callback is sent as a null binder, and asInterface on the receiving
                    // side turns it back into null.
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    // Order on the wire is callback binder, client binder, then the component; the
                    // stub reads them in exactly this order.
                    _data.writeStrongBinder(iBinder);
                    _data.writeStrongBinder(client);
                    if (component != null) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public List getPluginList() throws RemoteException {
                List _result = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // Code 8 even though this method sits among the early ones here: codes are
                    // matched by number, not by position in the class.
                    this.remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    // The list is rebuilt with this class's class loader, so every element type
                    // must be loadable through it. The stub writes it with writeList.
                    _result = _reply.readArrayList(getClass().getClassLoader());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void register(com.dralerio.droidplugin.client.IDockerClient callback, IBinder client) throws RemoteException {
                IBinder iBinder = null;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    if (callback != null) {
                        iBinder = callback.asBinder();
                    }
                    _data.writeStrongBinder(iBinder);
                    _data.writeStrongBinder(client);
                    // Code 5 carries the same two binders as registerWithComponent without the
                    // component, and in the same order.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public boolean checkComponent(ComponentName component, int callingUid) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    if (component != null) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // callingUid goes after the component, which is where the stub reads it.
                    _data.writeInt(callingUid);
                    this.remote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    // Booleans travel as ints, and any non-zero value counts as true.
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            public boolean startActivities(IBinder client, Intent[] intents, Bundle options) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    _data.writeStrongBinder(client);
                    // Paired with createTypedArray(Intent.CREATOR) on the stub, which restores
                    // each Intent; a null array comes back as null.
                    _data.writeTypedArray(intents, 0);
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void shutdown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // Sends only the token, but the reply still carries the exception status, so
                    // remote failures reach the caller.
                    this.remote.transact(10, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getStatus(IBinder c) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // A null binder is written as null and reaches getStatus on the stub as null.
                    _data.writeStrongBinder(c);
                    this.remote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int prepare(int type, IBinder client, Bundle options) throws RemoteException {
                int _result = 0;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // The type, the client binder and then the optional bundle are read back by
                    // the stub in this same order.
                    _data.writeInt(type);
                    _data.writeStrongBinder(client);
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean deliverIntent(IBinder client, int status, int userId, Intent intent) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    _data.writeStrongBinder(client);
                    // Both ints are written in parameter order, and the stub passes them on in the
                    // same positions, so position, not the parameter name, links them.
                    _data.writeInt(status);
                    _data.writeInt(userId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void dispatchIntent(ComponentName component, String action, PendingResultInfo pendingResult, Intent intent, int status, String explicitPkg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralerio.droidplugin.client.IDockerClient");
                    // Three nullable values each get their own presence flag, interleaved with the
                    // action string, status and explicitPkg. Code 13 in onTransact reads this
                    // exact sequence.
                    if (component != null) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(action);
                    if (pendingResult != null) {
                        _data.writeInt(1);
                        pendingResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(status);
                    _data.writeString(explicitPkg);
                    this.remote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface records this object under the descriptor, so queryLocalInterface finds
         * it for callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.dralerio.droidplugin.client.IDockerClient");
        }

        /**
         * A null binder gives null. A binder from the same process returns the Stub itself, so
         * calls are plain Java calls with no parceling. A remote binder, or a local one attached
         * for another interface, is wrapped in a new Proxy on each call.
         */
        public static com.dralerio.droidplugin.client.IDockerClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dralerio.droidplugin.client.IDockerClient");
            if (iin == null || !(iin instanceof com.dralerio.droidplugin.client.IDockerClient)) {
                return new Proxy(obj);
            }
            return (com.dralerio.droidplugin.client.IDockerClient) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by transaction code: each handled case returns true after writing its reply,
         * and codes without a case go to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result = false;
            switch (code) {
                // Answers the descriptor query without checking a token, which is how a caller
                // asks which interface the binder implements.
                case IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    reply.writeString("com.dralerio.droidplugin.client.IDockerClient");
                    return true;
                case 1:
                    // enforceInterface checks the token the Proxy wrote, and a mismatch throws
                    // before any argument is read.
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    int _result2 = getRunningCount();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 2:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    _result2 = lookupByName(data.readString());
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 3:
                    ProviderInfo provider;
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    provider = null;
                    if (data.readInt() != 0) {
                        provider = ProviderInfo.CREATOR.createFromParcel(data);
                    }
                    IBinder _result3 = getProviderBinder(provider);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result3);
                    return true;
                case 4:
                    ComponentName componentName;
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    // The callback arrives as a raw binder and is wrapped through asInterface, so
                    // an in-process caller gets its own object back and a null binder stays null.
                    com.dralerio.droidplugin.client.IDockerClient _arg0 = asInterface(data.readStrongBinder());
                    IBinder _arg1 = data.readStrongBinder();
                    componentName = null;
                    if (data.readInt() != 0) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    }
                    registerWithComponent(_arg0, _arg1, componentName);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    // Relies on Java evaluating arguments left to right: the first
                    // readStrongBinder is the callback and the second the client, matching the
                    // proxy's write order.
                    register(asInterface(data.readStrongBinder()), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case 6:
                    ComponentName component = null;
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    if (data.readInt() != 0) {
                        component = ComponentName.CREATOR.createFromParcel(data);
                    }
                    // The component must be fully unparcelled before readInt, which yields the
                    // callingUid written after it.
                    boolean _result4 = checkComponent(component, data.readInt());
                    reply.writeNoException();
                    // _result starts false on every call, so the reply int is 1 only when the
                    // implementation returned true.
                    if (_result4) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 7:
                    Bundle _arg2;
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    IBinder _arg02 = data.readStrongBinder();
                    Intent[] _arg12 = data.createTypedArray(Intent.CREATOR);
                    _arg2 = null;
                    if (data.readInt() != 0) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean _result5 = startActivities(_arg02, _arg12, _arg2);
                    reply.writeNoException();
                    if (_result5) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 8:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    List _result6 = getPluginList();
                    reply.writeNoException();
                    // writeList on a raw List; the proxy reads it back as an ArrayList.
                    reply.writeList(_result6);
                    return true;
                case 9:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    _result2 = getStatus(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 10:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    shutdown();
                    reply.writeNoException();
                    return true;
                case 11:
                    Bundle _arg22;
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    int _arg03 = data.readInt();
                    _arg1 = data.readStrongBinder();
                    _arg22 = null;
                    if (data.readInt() != 0) {
                        _arg22 = Bundle.CREATOR.createFromParcel(data);
                    }
                    _result2 = prepare(_arg03, _arg1, _arg22);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case 12:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    _arg1 = data.readStrongBinder();
                    // These two ints come back in the order the proxy wrote them and are passed on
                    // by position.
                    int _arg13 = data.readInt();
                    int _arg23 = data.readInt();
                    Intent intent = null;
                    if (data.readInt() != 0) {
                        intent = Intent.CREATOR.createFromParcel(data);
                    }
                    boolean _result7 = deliverIntent(_arg1, _arg13, _arg23, intent);
                    reply.writeNoException();
                    if (_result7) {
                        _result = true;
                    }
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 13:
                    data.enforceInterface("com.dralerio.droidplugin.client.IDockerClient");
                    // Each nullable argument is read only when its presence flag is non-zero,
                    // exactly as the proxy wrote it.
                    ComponentName _arg04 = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    String _arg14 = data.readString();
                    PendingResultInfo _arg24 = data.readInt() != 0 ? PendingResultInfo.CREATOR.createFromParcel(data) : null;
                    intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    // The last two arguments are read inline. Left-to-right evaluation keeps
                    // readInt before readString, matching the proxy writing status and then
                    // explicitPkg.
                    dispatchIntent(_arg04, _arg14, _arg24, intent, data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder, which handles its own system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Wire codes shared by Proxy and Stub: getRunningCount 1, lookupByName 2, getProviderBinder 3,
     * registerWithComponent 4, register 5, checkComponent 6, startActivities 7, getPluginList 8,
     * getStatus 9, shutdown 10, prepare 11, deliverIntent 12, dispatchIntent 13. A new method
     * needs an unused code on both sides.
     */
    IBinder getProviderBinder(ProviderInfo providerInfo) throws RemoteException;

    int getRunningCount() throws RemoteException;

    int lookupByName(String str) throws RemoteException;

    void register(com.dralerio.droidplugin.client.IDockerClient iDockerClient, IBinder iBinder) throws RemoteException;

    void registerWithComponent(com.dralerio.droidplugin.client.IDockerClient iDockerClient, IBinder iBinder, ComponentName componentName) throws RemoteException;

    boolean checkComponent(ComponentName componentName, int i) throws RemoteException;

    boolean startActivities(IBinder iBinder, Intent[] intentArr, Bundle bundle) throws RemoteException;

    /**
     * Raw list: element types are fixed only by what the implementation puts in and by which
     * classes the proxy's class loader can load.
     */
    List getPluginList() throws RemoteException;

    int getStatus(IBinder iBinder) throws RemoteException;

    void shutdown() throws RemoteException;

    int prepare(int i, IBinder iBinder, Bundle bundle) throws RemoteException;

    /**
     * Both ints travel in parameter order, so implementations receive them in the positions the
     * caller used.
     */
    boolean deliverIntent(IBinder pluginCallbackClient, int userId, int forClientId, Intent intent) throws RemoteException;

    /**
     * The first String is written straight after the component and the last String at the very
     * end; each nullable object in between is preceded by its own presence flag.
     */
    void dispatchIntent(ComponentName component, String processName, PendingResultInfo pendingResultInfo, Intent intent, int realUserId, String explicitPkg) throws RemoteException;
}
