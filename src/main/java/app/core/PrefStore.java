package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's preference files kept in MMKV, one MmkvPreferences per name.
 */
public class PrefStore {
    public static final PrefStore instance = new PrefStore();
    private final Map<String, MmkvPreferences> stores = new HashMap<>();

    public synchronized MmkvPreferences getPreferences(String name) {
        MmkvPreferences store = stores.get(name);
        if (store == null) {
            store = new MmkvPreferences(name);
            stores.put(name, store);
        }
        return store;
    }
}
