/*
 * Records which stub process package is bound to which owner package and user. The bindings live
 * in memory in ownerStubs, and each stub's user id is also kept in the "mcu" shared preferences.
 * bindStub adds a binding and persists it; releaseStub drops it from both places. The lookups
 * search the in-memory sets, and getUserIdForPackage falls back to the stored value. The methods
 * that use ownerStubs are synchronized on the class, so StubManager's lookups and updates do not
 * interleave.
 */
package lanrovex;

import android.content.Context;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.helper.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BadgeStubOwners {

    public static final String TAG = BadgeStubOwners.class.getSimpleName();

    public static void saveStubOwner(String pkg, int n) {
        Context context = PluginApplication.getAppContext();
        // commit writes synchronously, so the value is stored before the method returns.
        context.getSharedPreferences("mcu", Context.MODE_PRIVATE).edit().putInt(pkg, n).commit();
    }

    public static void removeStubOwner(String pkg) {
        Context context = PluginApplication.getAppContext();
        context.getSharedPreferences("mcu", Context.MODE_PRIVATE).edit().remove(pkg).commit();
    }

    public static class StubRecord {
        public String ownerPackageName;
        public String packageName;

        /**
         * Equality compares only packageName hash codes. A probe record with just packageName set
         * therefore finds a stored record whatever its ownerPackageName.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof StubRecord && ((StubRecord) o).hashCode() == this.hashCode();
        }

        @Override
        public int hashCode() {
            return packageName.hashCode();
        }
    }

    /**
     * Maps user id to the stub records bound under that user. Within this class the inner HashSets
     * are changed only inside synchronized methods.
     */
    public static final ConcurrentHashMap<Integer, Set<StubRecord>> ownerStubs = new ConcurrentHashMap<>();

    public synchronized static void releaseStub(String stubPackage) {
        StubRecord stubRecord = new StubRecord();
        stubRecord.packageName = stubPackage;
        for (Map.Entry<Integer, Set<StubRecord>> entry : ownerStubs.entrySet()) {
            Set<StubRecord> ownerStubRecords = entry.getValue();
            // Only the first user set holding the stub is changed. The loop stops after removing
            // the record and the stub's stored user id.
            if (ownerStubRecords.contains(stubRecord)) {
                ownerStubRecords.remove(stubRecord);
                removeStubOwner(stubRecord.packageName);
                break;
            }
        }
    }

    public synchronized static int getUserIdForPackage(String ownerPackage) {
        for (Map.Entry<Integer, Set<StubRecord>> entry : ownerStubs.entrySet()) {
            int userId = entry.getKey();
            Set<StubRecord> ownerStubRecords = entry.getValue();
            StubRecord stubRecord = new StubRecord();
            stubRecord.packageName = ownerPackage;
            if (ownerStubRecords.contains(stubRecord)) {
                return userId;
            }
        }

        // No in-memory binding exists, so the stored user id is read (-1 when absent) and, if
        // found, written back unchanged.
        int userId = loadUserId(ownerPackage);
        if (userId != -1) {
            saveStubOwner(ownerPackage, userId);
        }
        return userId;
    }

    public static int loadUserId(String packageName) {
        Context context = PluginApplication.getAppContext();
        return context.getSharedPreferences("mcu", Context.MODE_PRIVATE).getInt(packageName, -1);
    }

    public synchronized static int getFreeCount(int stubSize) {
        int used = 0;
        for (Map.Entry<Integer, Set<StubRecord>> entry : ownerStubs.entrySet()) {
            used += entry.getValue().size();
        }

        // Free slots are stubSize minus the records of all users. For example, 10 stubs with 3
        // bound under one user and 2 under another gives 5.
        return stubSize - used;
    }

    public synchronized static void bindStub(String plugin, String srcPkg, int userId) {
        StubRecord stubRecord = new StubRecord();
        stubRecord.packageName = plugin;
        stubRecord.ownerPackageName = srcPkg;
        // HashSet.add keeps an existing equal record, so rebinding a stub name already in this
        // user's set does not replace its owner package.
        if (ownerStubs.containsKey(userId)) {
            Set<StubRecord> ownerStubRecords = ownerStubs.get(userId);
            ownerStubRecords.add(stubRecord); // 绑定这个Stub
        } else {
            Set<StubRecord> ownerStubRecords = new HashSet<>();
            ownerStubRecords.add(stubRecord);
            ownerStubs.put(userId, ownerStubRecords);
        }
        // The user id is stored even when the add above kept an older record.
        saveStubOwner(plugin, userId);
    }

    /**
     * Matches on the stub name s alone and returns the first user whose set holds it. It returns
     * -1 when the stub is unbound, which StubManager treats as a free stub.
     */
    public synchronized static int findUserIdForStub(String ownerPackage, String s) {
        for (Map.Entry<Integer, Set<StubRecord>> entry : ownerStubs.entrySet()) {
            int userId = entry.getKey();
            Set<StubRecord> ownerStubRecords = entry.getValue();
            StubRecord stubRecord = new StubRecord();
            stubRecord.packageName = s;
            if (ownerStubRecords.contains(stubRecord)) {
                return userId;
            }
        }
        return -1;
    }

    public synchronized static String findOwnerPackage(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }

        // Compares names with equals instead of the set lookup and returns the owner of the first
        // match. Null or empty input returns null before any search.
        for (Map.Entry<Integer, Set<StubRecord>> entry : ownerStubs.entrySet()) {
            Set<StubRecord> ownerStubRecords = entry.getValue();
            for (StubRecord stubRecord : ownerStubRecords) {
                if (pkg.equals(stubRecord.packageName)) {
                    Log.i(TAG, "findStubOwnerPackageName  return " + stubRecord.ownerPackageName);
                    return stubRecord.ownerPackageName;
                }
            }
        }

        return null;
    }
}
