package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers action counts to a plug-in: one action (the identifier reads, which BylawHost records), or
 * a list, where an action that could not be counted answers 0.
 */
public class ActionQuery {

    public static void queryAction(String action, long startTime, long endTime, ActionCountCallback callback) {
        Map<String, Long> counts = new HashMap<>();
        ActionDatabase database = ActionDatabase.getInstance(BylawHost.context);
        try {
            counts.put(action, ActionCounter.count(database.openDatabase(), action, startTime, endTime));
        } catch (Exception e) {
            counts.put(action, 0L);
        } finally {
            database.closeDatabase();
        }
        callback.onResult(counts);
    }

    public static void queryActions(Map<String, Long> counts, List<String> actions, long startTime, long endTime,
                                    ActionCountCallback callback) {
        Map<String, Long> result = new HashMap<>(counts);
        for (String action : actions) {
            if (!result.containsKey(action)) {
                result.put(action, 0L);
            }
        }
        callback.onResult(result);
    }
}
