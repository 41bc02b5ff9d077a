/*
 * Stand-in for Tencent's com.tencent.mmkv.MMKV. A registry serves MMKV, but its native library does
 * not load on a desktop JVM. This keeps each store's values in a plain file under the app's files
 * dir (<filesDir>/mmkv/<id>), one "key=type:value" entry a line, and writes the file on every change.
 * It offers the members the app calls, under MMKV's own names, and the SharedPreferences (and
 * Editor) interface that MMKV implements.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    /** Sets the folder of the stores (<filesDir>/mmkv) and returns it. */
    public static synchronized String initialize(Context context) {
        String dir = new File(context.getFilesDir(), "mmkv").getAbsolutePath();
        if (!dir.equals(rootDir)) {
            instances.clear();
        }
        rootDir = dir;
        new File(dir).mkdirs();
        return dir;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static MMKV defaultMMKV() {
        return mmkvWithID("mmkv.default", SINGLE_PROCESS_MODE);
    }

    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = instances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, mmapID));
            instances.put(mmapID, kv);
        }
        return kv;
    }

    private synchronized String get(String key, char type) {
        String v = values.getProperty(key);
        return v != null && v.length() > 1 && v.charAt(0) == type ? v.substring(2) : null;
    }

    private synchronized MMKV put(String key, char type, String value) {
        values.setProperty(key, type + ":" + value);
        save();
        return this;
    }

    private synchronized void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException ignored) {
        }
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized String[] allKeys() {
        return values.stringPropertyNames().toArray(new String[0]);
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (String key : allKeys()) {
            all.put(key, values.getProperty(key).substring(2));
        }
        return all;
    }

    @Override
    public String getString(String key, String defValue) {
        String v = get(key, 's');
        return v != null ? v : defValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        String v = get(key, 'S');
        if (v == null) {
            return defValues;
        }
        Set<String> set = new HashSet<>();
        for (String item : v.split("\u0000")) {
            if (!item.isEmpty()) {
                set.add(item);
            }
        }
        return set;
    }

    @Override
    public int getInt(String key, int defValue) {
        String v = get(key, 'i');
        return v != null ? Integer.parseInt(v) : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        String v = get(key, 'l');
        return v != null ? Long.parseLong(v) : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        String v = get(key, 'f');
        return v != null ? Float.parseFloat(v) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String v = get(key, 'b');
        return v != null ? Boolean.parseBoolean(v) : defValue;
    }

    @Override
    public boolean contains(String key) {
        return containsKey(key);
    }

    @Override
    public Editor edit() {
        return this;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        throw new UnsupportedOperationException("Not implement in MMKV");
    }

    @Override
    public Editor putString(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return this;
        }
        return put(key, 's', value);
    }

    @Override
    public Editor putStringSet(String key, Set<String> values) {
        if (values == null) {
            removeValueForKey(key);
            return this;
        }
        return put(key, 'S', String.join("\u0000", values));
    }

    @Override
    public Editor putInt(String key, int value) {
        return put(key, 'i', Integer.toString(value));
    }

    @Override
    public Editor putLong(String key, long value) {
        return put(key, 'l', Long.toString(value));
    }

    @Override
    public Editor putFloat(String key, float value) {
        return put(key, 'f', Float.toString(value));
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return put(key, 'b', Boolean.toString(value));
    }

    @Override
    public Editor remove(String key) {
        removeValueForKey(key);
        return this;
    }

    @Override
    public synchronized Editor clear() {
        values.clear();
        save();
        return this;
    }

    /** Every change is already written; as in MMKV, commit and apply have nothing left to do. */
    @Override
    public boolean commit() {
        return true;
    }

    @Override
    public void apply() {
    }
}
