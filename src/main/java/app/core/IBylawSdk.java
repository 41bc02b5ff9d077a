/*
 * Serves a Binder interface in the host process that hands out device identifiers and action
 * counts, with each lookup gated by BylawHost.isRestricted(). Every call enters Stub.onTransact,
 * which checks the interface token and then does one of three things: writes a looked-up value
 * into the reply, registers a callback with BylawHost, or queries action counts that arrive later
 * through a wrapped ListResultCallback. Each numbered case casts this to BylawSdkImpl, so the
 * concrete stub must be that class. Codes 7 and 13 share the MAC address through a
 * shared-preferences entry: 13 reads the live Wi-Fi address and stores it, while 7 only reads the
 * stored copy.
 */
package app.core;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.ld.sdk.LDSdk;
import com.qihoo360.mobilesafe.api.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IBylawSdk extends IInterface {

    /** Local-side stub implementation */
    abstract class Stub extends Binder implements IBylawSdk {

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface hand it straight to
         * callers in the same process, so they skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each handled code calls writeNoException before
         * writing its payload, and returns true. A proxy must read the reply in that same order.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starting from an empty string makes codes 6 and 13 reply "" when no value is found.
            // The exception is a restricted code 6, which sets null on purpose.
            String result = "";
            switch (code) {
                // This is the standard descriptor query, so it is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    // enforceInterface consumes the token the proxy wrote first and throws
                    // SecurityException on a mismatch, so any later reads start at the real
                    // arguments.
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    // Code 1 only triggers the host's preparation step. Whatever that step does,
                    // the reply is always an empty string.
                    BylawHost.prepareIdentifiers();
                    reply.writeNoException();
                    reply.writeString("");
                    return true;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    // With DEBUG on, the current stack is logged under the call's name. Code 2
                    // otherwise always replies with an empty string.
                    if (BylawHost.DEBUG) {
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("getSubId")));
                    }
                    reply.writeNoException();
                    reply.writeString("");
                    return true;
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    String _result = BylawHost.getIdentifier();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 4: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    if (BylawHost.DEBUG) {
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("getSerial")));
                    }
                    String serial;
                    // The assignment sits inside the condition. When restricted, short-circuiting
                    // skips LDSdk.getSerial() entirely. A null or empty serial is also turned into
                    // "".
                    if (BylawHost.isRestricted() || TextUtils.isEmpty(serial = LDSdk.getSerial())) {
                        serial = "";
                    }
                    reply.writeNoException();
                    reply.writeString(serial);
                    return true;
                }
                case 5: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    String _result = BylawHost.getSecondaryIdentifier();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case 6: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    if (BylawHost.DEBUG) {
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("getLDId")));
                    }
                    // A restricted caller gets writeString(null), so its readString returns null
                    // rather than "". An empty id leaves result as "".
                    if (BylawHost.isRestricted()) {
                        result = null;
                    } else {
                        String ldId = LDSdk.getLDId();
                        if (!TextUtils.isEmpty(ldId)) {
                            result = ldId;
                        }
                    }
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 7: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    if (BylawHost.DEBUG) {
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("getMacAddr")));
                    }
                    String macAddress;
                    // Reads only the copy cached by code 13 and never queries Wi-Fi. A missing
                    // entry yields "".
                    if (BylawHost.isRestricted() || TextUtils.isEmpty(macAddress = Pref.getSharedPreferences("bylaw_sp")
                            .getString("mac_address", ""))) {
                        macAddress = "";
                    }
                    reply.writeNoException();
                    reply.writeString(macAddress);
                    return true;
                }
                case 8: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder gives the caller's callback binder, and asInterface wraps
                    // it for calls back to that caller.
                    ResultCallback callback = ResultCallback.Stub.asInterface(data.readStrongBinder());
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    // The wrapper pairs the caller's callback with this impl before BylawHost
                    // keeps it. Results reach the caller later through that callback, not through
                    // this reply.
                    BylawHost.addCallback(new ResultCallbackWrapper(impl, callback));
                    reply.writeNoException();
                    return true;
                }
                case 9:
                case 10: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int argument is read but has no effect on the result: codes 9 and 10
                    // always return an empty typed list.
                    data.readInt();
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    List<Parcelable> _result = new ArrayList<>();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case 11:
                case 12: {
                    data.enforceInterface(DESCRIPTOR);
                    // Both int arguments are read and ignored in the same way, so codes 11 and 12
                    // also always return an empty list.
                    data.readInt();
                    data.readInt();
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    List<Parcelable> _result = new ArrayList<>();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case 13: {
                    data.enforceInterface(DESCRIPTOR);
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    if (BylawHost.DEBUG) {
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("getMacAddrForce")));
                    }
                    // When restricted, both the Wi-Fi lookup and the cache write are skipped, and
                    // the reply stays "".
                    if (!BylawHost.isRestricted()) {
                        String mac = "";
                        try {
                            // "wifi" is the value of Context.WIFI_SERVICE.
                            WifiInfo connectionInfo = ((WifiManager) BylawHost.context.getSystemService("wifi"))
                                    .getConnectionInfo();
                            // The access is recorded as soon as connection info is requested,
                            // before the null check. It is recorded even when no info comes back.
                            BylawHost.recordAccess("mac");
                            if (connectionInfo != null) {
                                mac = connectionInfo.getMacAddress();
                                if (mac != null) {
                                    // Dashes and colons are stripped and the result is lowercased,
                                    // for example "0A:1B:2C:3D:4E:5F" becomes "0a1b2c3d4e5f".
                                    mac = mac.replaceAll("-", "").replaceAll(":", "").toLowerCase();
                                }
                            } else {
                                mac = "";
                            }
                        } catch (Exception e) {
                            if (BylawHost.DEBUG) {
                                Log.d("BylawSdk_host", "getMacAddrForce: ", e);
                            }
                        }
                        // A null or empty mac leaves result as "", so the cache is overwritten
                        // with "" and later code-7 calls also return "".
                        if (!TextUtils.isEmpty(mac)) {
                            result = mac;
                        }
                        // Cache the address for later getMacAddr calls
                        Pref.getSharedPreferences("bylaw_sp").edit().putString("mac_address", result).apply();
                    }
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 14: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order action, startTime, endTime, callback binder.
                    // The proxy must write them in that order.
                    String action = data.readString();
                    long startTime = data.readLong();
                    long endTime = data.readLong();
                    ListResultCallback listCallback = ListResultCallback.Stub.asInterface(data.readStrongBinder());
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    // The first two branches below call onResult directly. The third passes the
                    // callback to ActionQuery. Either way, the reply itself carries no payload
                    // beyond the no-exception header.
                    ActionCountCallback callback = new ActionCountCallback(impl, listCallback);
                    if (BylawHost.DEBUG) {
                        Log.e("BylawSdk_host",
                                "queryActionCount action: " + action + ", startTime:" + startTime + ", endTime:"
                                + endTime);
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("queryActionCount")));
                    }
                    if (BylawHost.isRestricted()) {
                        callback.onResult(new HashMap<>());
                    } else if (!"oaid".equals(action) && !"android_id".equals(action) && !"imei".equals(action)) {
                        Map<String, Long> counts = new HashMap<>();
                        try {
                            // If count returns 3 for action "x", the callback gets {x=3}. If it
                            // throws, the catch branch stores {x=0} instead.
                            long count = ActionCounter.count(ActionDatabase.getInstance(BylawHost.context).openDatabase(),
                                    action, startTime, endTime);
                            counts.put(action, count);
                        } catch (Exception e) {
                            if (BylawHost.DEBUG) {
                                e.printStackTrace();
                            }
                            counts.put(action, 0L);
                        } finally {
                            // The finally block closes the database whether counting succeeded or
                            // threw, balancing the openDatabase call above.
                            ActionDatabase.getInstance(BylawHost.context).closeDatabase();
                        }
                        callback.onResult(counts);
                    } else {
                        ActionQuery.queryAction(action, startTime, endTime, callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                case 15: {
                    data.enforceInterface(DESCRIPTOR);
                    // The list is null when the proxy wrote a null list.
                    List<String> _arg0 = data.createStringArrayList();
                    long _arg1 = data.readLong();
                    long _arg2 = data.readLong();
                    ListResultCallback listCallback = ListResultCallback.Stub.asInterface(data.readStrongBinder());
                    BylawSdkImpl impl = (BylawSdkImpl) this;
                    ActionCountCallback callback = new ActionCountCallback(impl, listCallback);
                    if (BylawHost.DEBUG) {
                        // The debug line keeps a trailing comma: actions ["x","y"] are logged as
                        // "[x,y,]".
                        StringBuilder builder = StringHelper.newBuilder("[");
                        if (_arg0 != null) {
                            for (String action : _arg0) {
                                builder.append(action);
                                builder.append(",");
                            }
                        }
                        Log.e("BylawSdk_host",
                                "queryActionCount actions: " + builder.append("]").toString()
                                + ", startTime:" + _arg1 + ", endTime:" + _arg2);
                        Log.d("BylawSdk_host", Log.getStackTraceString(new Throwable("queryActionCount")));
                    }
                    if (BylawHost.isRestricted()) {
                        callback.onResult(new HashMap<>());
                    } else if (_arg0 == null) {
                        callback.onResult(new HashMap<>());
                    } else {
                        Map<String, Long> counts = new HashMap<>();
                        try {
                            // If countAll throws, counts stays the empty map created above. It is
                            // still passed to ActionQuery.queryActions together with the full
                            // action list.
                            counts = ActionCounter.countAll(ActionDatabase.getInstance(BylawHost.context).openDatabase(),
                                    _arg0, _arg1, _arg2);
                        } catch (Exception e) {
                            if (BylawHost.DEBUG) {
                                e.printStackTrace();
                            }
                        } finally {
                            ActionDatabase.getInstance(BylawHost.context).closeDatabase();
                        }
                        ActionQuery.queryActions(counts, _arg0, _arg1, _arg2, callback);
                    }
                    reply.writeNoException();
                    // After the no-exception header, the reply echoes the requested action list
                    // back to the caller.
                    reply.writeStringList(_arg0);
                    return true;
                }
            }
            // Any other code falls back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * The constructor attaches this same token, and enforceInterface checks against it. A proxy
     * must write exactly this string.
     */
    String DESCRIPTOR = "com.qihoo360.bylaw.IBylawSdk";
}
