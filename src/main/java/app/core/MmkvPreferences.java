/*
 * Implements PreferenceStore on a single MMKV instance using the type tags '2' boolean, '3' float,
 * '4' int, '5' long, '6' string and '0' for a null string. Getters decode through getRealValue and
 * fall back to the caller's default when a key is missing, null-tagged or of another type. The
 * editor writes each put straight to the store, so commit and apply have no buffered changes to
 * add. Store failures are swallowed and show up as defaults or no-ops.
 */
package app.core;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MmkvPreferences implements PreferenceStore {
    public MMKV mmkv;
		
    public MmkvPreferences(String mmkvID) {
        // Construction fails with IllegalStateException when MMKV.e is null; the store is then
        // opened by id with mode 2 and passed through MMKV.a.
        if (MMKV.getRootDir() == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
		mmkv = MMKV.mmkvWithID(mmkvID, 2);
    }

    // Values are stored as strings whose first character encodes the type.
    public final Object getRealValue(String key) {
        Object value = null;
        String strValue = null;
		
		try{ 
			strValue = mmkv.getString(key, null);
		}catch (Throwable t){
			return value;
		}

        // Missing or empty values give null; a null string is stored as just the tag '0', which
        // matches no case below and also returns null.
        if (TextUtils.isEmpty(strValue)) return value;

        // Example: putInt with 5 stores "45"; tag '4' is split off and "5" is parsed to Integer 5.
        char vt = strValue.charAt(0);
        strValue = strValue.substring(1);

        switch (vt) {
            case '2':
                value = Boolean.valueOf(strValue);
                break;

            case '3':
                value = Float.valueOf(strValue);
                break;

            case '4':
                value = Integer.valueOf(strValue);
                break;

            case '5':
                value = Long.valueOf(strValue);
                break;

            case '6':
                value = strValue;
                break;
				
        }
        return value;
    }

    /******************** SharedPreferences START ********************/

    @Override
    public Map<String, ?> getAll() {

        Map<String, Object> data = new HashMap<>();
		String[] keys = null;
		try{ 
			keys = mmkv.allKeys();
		}catch (Throwable t){
			keys = new String[]{};
		}
		
        if(keys != null)
		{
			// Keys whose values cannot be decoded still appear in the map, mapped to null.
			for (String k : keys) {
				data.put(k, getRealValue(k));
			}
		}
		
        return data;
    }

    @Override
    public String getString(String key, String defValues) {
        Object value = getRealValue(key);
        if(value == null) return defValues;
		
		// Ints can also be read as strings: a stored 5 comes back as "5".
		if(value instanceof Integer)
			return String.valueOf((Integer)value);
			
        return (value instanceof String) ? (String) value : defValues;
    }

    @Override
    public int getInt(String key, int defValues) {
        Object value = getRealValue(key);
        if(value == null) return defValues;
		
		// The reverse also works: a stored string "12" is parsed to 12.
		if(value instanceof String) {
			try{
				return Integer.valueOf((String)value);
			}catch(NumberFormatException e){
				return defValues;
			}
		}
			
        return (value instanceof Integer) ? (Integer) value : defValues;
    }

    @Override
    public long getLong(String key, long defValues) {
		// A string value that does not parse as a long lands in the catch and yields the default.
		try{ 
            Object value = getRealValue(key);
            if(value == null) return defValues;
			
			if(value instanceof String)
				return Long.valueOf((String)value);
				
			return (value instanceof Long) ? (Long) value : defValues;
			
		}catch(Throwable t){ ; }
		
        return defValues;
    }

    @Override
    public float getFloat(String key, float defValues) {
        Object value = getRealValue(key);
        return (value instanceof Float) ? (Float) value : defValues;
    }

    @Override
    public boolean getBoolean(String key, boolean defValues) {
        Object value = getRealValue(key);
        return (value instanceof Boolean) ? (Boolean) value : defValues;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
		throw new RuntimeException("Not supported getStringSet");
    }

    @Override
    public boolean contains(String key) {
		try{
            // Reports key presence only, so a key written with a null string counts as present
            // even though getString returns the default.
            return mmkv.contains(key);
		}catch(Throwable t){ ; }
		
		return false;
	}
	

    @Override
    public SharedPreferences.Editor edit() {
        // Each call returns a new editor, and it holds no pending state.
        return new MmkvEditor();
    }


    public final class MmkvEditor implements SharedPreferences.Editor {

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
			try{
				if(value == null) {
					// Null is stored as the bare tag so the key still exists.
					mmkv.putString(key, Character.toString('0'));
				} else {
					mmkv.putString(key, Character.toString('6') + value);
				}
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }
 
        @Override
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
			throw new RuntimeException("Not supported putStringSet");
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
			try{ 
				mmkv.putString(key, Character.toString('4') + Integer.toString(value));
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
			try{ 
				mmkv.putString(key, Character.toString('5') + Long.toString(value));
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
			try{ 
				mmkv.putString(key, Character.toString('3') + Float.toString(value));
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
			try{ 
				mmkv.putString(key, Character.toString('2') + Boolean.toString(value));
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
			try{ 
				mmkv.removeValueForKey(key);
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public SharedPreferences.Editor clear() {
			try{
				mmkv.clear();
			}catch(Throwable t){ ; }
			return MmkvEditor.this;
        }

        @Override
        public boolean commit() {
			// Every put has already written its value, so commit has nothing left to do and
			// reports success.
			return true;
        }

        @Override
        public void apply() {
			try{
				mmkv.apply();
			}catch(Throwable t){ ; }
        }
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    }

    /******************** SharedPreferences END ********************/

}
