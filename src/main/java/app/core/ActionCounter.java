package app.core;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts recorded actions between two times (inclusive).
 */
public class ActionCounter {

    public static long count(SQLiteDatabase db, String action, long startTime, long endTime) {
        return DatabaseUtils.queryNumEntries(db, ActionDatabase.TABLE, "action = ? AND time >= ? AND time <= ?",
                new String[]{action, String.valueOf(startTime), String.valueOf(endTime)});
    }

    public static Map<String, Long> countAll(SQLiteDatabase db, List<String> actions, long startTime, long endTime) {
        Map<String, Long> counts = new HashMap<>();
        for (String action : actions) {
            counts.put(action, count(db, action, startTime, endTime));
        }
        return counts;
    }
}
