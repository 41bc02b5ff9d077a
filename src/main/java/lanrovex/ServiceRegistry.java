/*
 * Registry of named binder services exposed through IServiceRegistry so callers can fetch a binder
 * by name; getInstance lazily creates one shared instance under the class lock.
 */
package lanrovex;

import android.os.IBinder;

import java.util.HashMap;

public class ServiceRegistry extends IServiceRegistry.Stub {

    public static volatile ServiceRegistry sInstance = null;
    public static synchronized ServiceRegistry getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceRegistry();
        }
        return sInstance;
    }

    public final HashMap<String, IBinder> services;
    public ServiceRegistry() {
        services = new HashMap<>();
    }

    /**
     * Registering an existing name replaces its earlier binder; getService returns null for an
     * unknown name.
     */
    public void addService(String name, IBinder service) {
        synchronized (services) {
            services.put(name, service);
        }
    }

    @Override
    public IBinder getService(String name) {
        synchronized (services) {
            return services.get(name);
        }
    }
}
