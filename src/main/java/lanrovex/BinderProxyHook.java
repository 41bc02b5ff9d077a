/*
 * Wraps Binder interface calls so that each method either runs a registered hook or falls back to
 * fallbackHook, and supplies ProxyBinder, which forwards every IBinder call to a wrapped binder
 * except queryLocalInterface. registerHooks registers one entry, for asBinder, and its handler
 * makes that call return null. ProxyBinder is the base that MessengerHook.MessengerBinder extends
 * to intercept transactions.
 */
package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.newsolution.BinderHook;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

/**
 * isEnabled() is always true, and getHook(Method) uses fallbackHook when the parent has no entry. Every method
 * therefore reaches a hook unless fallbackHook is null.
 */
public class BinderProxyHook extends BinderHook {

    public static final String TAG = BinderProxyHook.class.getSimpleName();

    public Context context;


    /**
     * Handler for any method without its own entry in the parent's table; while it is null, such
     * methods get no hook from getHook.
     */
    public MethodHook fallbackHook;

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final MethodHook getHook(Method method) {
        // Example: a call to asBinder finds the AsBinderHook put in by registerHooks, while a call
        // to any other method finds nothing in the parent and gets fallbackHook.
        MethodHook hook = super.getHook(method);
        if (hook == null) {
            hook = fallbackHook;
        }
        return hook;
    }

    /**
     * Both parent constructor arguments are null; being protected, instances come only from
     * subclasses or this package.
     */
    protected BinderProxyHook() {
        super(null, null);
    }

    @Override
    public final void registerHooks() {
        // context is read when registerHooks() runs, so the handler gets whatever the field holds at that
        // moment.
        hooks.put("asBinder", new AsBinderHook(context));
    }

    public final class AsBinderHook extends MethodHook {
        // asBinder() always yields null
        @Override
        public final boolean beforeInvoke(Object who, Method method, Object[] args, MethodHook.HookResult result) {
            result.setResult(null);
            return true;
        }

        /**
         * Private, so only the enclosing class creates it, as registerHooks does.
         */
        private AsBinderHook(Context context) {
            super(context);
        }
    }


//  #####  IBinder Proxy                ################################################

    public static class ProxyBinder implements IBinder {
        /**
         * Receives every IBinder call except queryLocalInterface.
         */
        public final IBinder binder;
        public final IInterface iface;

        public ProxyBinder(IBinder binder, IInterface iface) {
            this.binder = binder;
            this.iface = iface;
        }

        /**
         * Returns the wrapped binder, which MessengerHook.MessageTask uses to transact directly so
         * that a subclass's transact override is not entered a second time.
         */
        public IBinder getBinder() {
            return binder;
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dump(fd, args);
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dumpAsync(fd, args);
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return binder.getInterfaceDescriptor();
        }

        @Override
        public boolean isBinderAlive() {
            return binder.isBinderAlive();
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
            binder.linkToDeath(recipient, flags);
        }

        @Override
        public boolean pingBinder() {
            return binder.pingBinder();
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // The descriptor is ignored: whatever is asked, the interface given at construction
            // comes back, and that is null for a MessengerBinder.
            return iface;
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Subclasses override this to intercept transactions, and the base only forwards them.
            return binder.transact(code, data, reply, flags);
        }

        @Override
        public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                                 android.os.ShellCallback shellCallback, android.os.ResultReceiver resultReceiver) throws RemoteException {
            binder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return binder.unlinkToDeath(recipient, flags);
        }
    }
}
