package lanrovex;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One user's notification records: each notification that a clone posts gets a record with the
 * id and tag the host posts it under, so a later cancel finds the host's notification again. A
 * record reported changed (onRecordChanged) leaves them and is held apart; the package's state
 * (getPackageState) is the count of those, and NotificationHook holds back posts at state 1.
 */
public class ReceiverRegistry {
    /** Host ids are shared by all users, since every clone posts under the host's package. */
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public final Context context;
    public final int userId;
    private final List<ClientRecord> records = new ArrayList<>();
    private final List<ClientRecord> changed = new ArrayList<>();

    public ReceiverRegistry(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    private ClientRecord find(String pkg, int id, String tag) {
        for (ClientRecord record : records) {
            if (record.packageName.equals(pkg) && record.pluginId == id && TextUtils.equals(record.pluginTag, tag)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The record of the clone's notification, made on its first post. count is the badge count
     * that came with this post; the count before it is kept as previousCount.
     */
    public synchronized ClientRecord obtainRecord(int pid, String pkg, int id, String tag, int flags, int userId, int count) {
        ClientRecord record = find(pkg, id, tag);
        if (record == null) {
            record = new ClientRecord();
            record.packageName = pkg;
            record.pluginId = id;
            record.pluginTag = tag;
            record.id = nextId.getAndIncrement();
            record.tag = tag == null ? null : pkg + "_" + tag;
            records.add(record);
        }
        record.flags = flags;
        record.previousCount = record.currentCount;
        record.currentCount = record.badgeKey = count;
        return record;
    }

    /**
     * Null when the clone never posted that notification.
     */
    public synchronized ClientRecord queryRecord(int pid, String pkg, int id, String tag, int userId) {
        return find(pkg, id, tag);
    }

    /**
     * Moves the record of a notification that changed outside the clone from the records to the
     * changed ones.
     */
    public synchronized void notifyRecordChanged(int pid, String pkg, int id, String tag, int userId) {
        ClientRecord record = find(pkg, id, tag);
        if (record != null) {
            records.remove(record);
            changed.add(record);
        }
    }

    /**
     * Drops the package's records, every record when pkg is null, and cancels the host's
     * notifications that they stood for.
     */
    public synchronized void removeReceivers(int pid, String pkg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Iterator<ClientRecord> it = records.iterator();
        while (it.hasNext()) {
            ClientRecord record = it.next();
            if (pkg == null || record.packageName.equals(pkg)) {
                it.remove();
                manager.cancel(record.tag, record.id);
            }
        }
        changed.removeIf(record -> pkg == null || record.packageName.equals(pkg));
    }

    /**
     * The package's changed records.
     */
    public synchronized int countByPackage(String pkg) {
        int count = 0;
        for (ClientRecord record : changed) {
            if (record.packageName.equals(pkg)) {
                count++;
            }
        }
        return count;
    }
}
