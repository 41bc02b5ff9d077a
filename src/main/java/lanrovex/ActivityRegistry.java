/*
 * Tracks live activities by their window token and finishes them through the system activity
 * manager. registerActivity reads each activity's token by reflection through getActivityToken and
 * stores an ActivityRecord under it. getActivity, finishByToken and removeRecord look records up
 * by that token. Every map access synchronizes on activityRecords. finishByToken and finishAll
 * release the lock before finishing, and fall back to Activity.finish when the manager call
 * reports false.
 */
package lanrovex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;

import com.dralerio.helper.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {

    public static final String TAG = "q";
    /**
     * Keyed by the activity token, so a second registration with the same token replaces the
     * earlier record. Synchronize on this map for every read or change.
     */
    public static final Map<IBinder, ActivityRecord> activityRecords = new HashMap<IBinder, ActivityRecord>();

    /**
     * Walks up from the runtime class until it reaches the class named android.app.Activity,
     * ignoring case, and reads its private mToken field, restoring the accessible flag afterwards.
     * Returns null when that class is never reached or the field read fails, and also when
     * activity is null, because the NullPointerException is caught.
     */
    public static IBinder getActivityToken(Activity activity) {
        IBinder iBinder = null;
        try {
            Field field = null;
            boolean isAccessible;
            Class<?> activityClass = activity.getClass();
            while (activityClass != null) {
                if (activityClass.getName().equalsIgnoreCase("android.app.Activity")) {
                    field = activityClass.getDeclaredField("mToken");
                    isAccessible = field.isAccessible();
                    if (!isAccessible) {
                        field.setAccessible(true);
                    }
                    Object object = field.get(activity);
                    iBinder = (IBinder) object;
                    if (!isAccessible) {
                        field.setAccessible(false);
                    }
                    break;
                }
                activityClass = activityClass.getSuperclass();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return iBinder;
    }

    public static void registerActivity(Activity activity
    		, ActivityInfo targetInfo, ActivityInfo stubInfo) {
        synchronized (activityRecords) {
            // Without a token the activity cannot be keyed, so it is only logged and not stored.
            IBinder iBinder = getActivityToken(activity);
            if (iBinder != null) {
                ActivityRecord record = new ActivityRecord(activity, targetInfo, stubInfo);
                activityRecords.put(iBinder, record);
            } else {
                Log.e(TAG, "Activity Token is null!!!!");
            }
        }
    }

    public static void onActivityIntent(Activity activity, ActivityInfo targetInfo, ActivityInfo stubInfo, Intent targetInfoIntent) {
    }

    public static Activity getActivity(IBinder token) {
        synchronized (activityRecords) {
            ActivityRecord activityInfo = activityRecords.get(token);
            if (activityInfo != null) {
                return activityInfo.getActivity();
            } else {
                return null;
            }
        }
    }

    public static class ActivityRecord {
        public final Activity activity;
        public final IBinder token;
        public final ActivityInfo stubInfo;
        public final ActivityInfo targetInfo;

        public static Activity getActivityOf(ActivityRecord record) {
            return record.activity;
        }

        public static IBinder getTokenOf(ActivityRecord record) {
            return record.token;
        }

        /**
         * Reads the token again instead of taking the key the caller used; both come from the same
         * mToken field.
         */
        private ActivityRecord(Activity activity, ActivityInfo targetInfo, ActivityInfo stubInfo) {
            this.activity = activity;
            this.targetInfo = targetInfo;
            this.stubInfo = stubInfo;
            this.token = getActivityToken(activity);
        }

        public Activity getActivity() {
            return activity;
        }
    }

    /**
     * Within this class, records leave the map only here; finishByToken and finishAll leave their
     * entries in place.
     */
    public static void removeRecord(Activity activity) {
        synchronized (activityRecords) {
            IBinder token = getActivityToken(activity);
            if (token != null) {
                activityRecords.remove(token);
            }
        }
    }

    public static boolean finishActivity(Activity activity) {
        final boolean isHigherVersion26;
        // isHigherVersion26 ends up true for every SDK level from 26 up, including 28 and later,
        // and false below 26. It picks which activity manager accessor supplies the service
        // object.
        if (Build.VERSION.SDK_INT < 28) {
            if (Build.VERSION.SDK_INT >= 26) {
                isHigherVersion26 = true;
            } else {
                isHigherVersion26 = false;
            }
        } else {
            isHigherVersion26 = true;
        }
        Object invoke = null;
        if (isHigherVersion26) {
            invoke = ActivityManagerRef.getService.invoke();
        } else {
            invoke = ActivityManagerNativeRef.getDefault.invoke();
        }
        // Token, result code and result data are read from the activity itself, so the finish
        // request carries the activity's current result.
        IBinder activityToken = ActivityRef.mToken.get(activity);
        int mResultCode = ActivityRef.mResultCode.get(activity);
        Intent mResultData = ActivityRef.mResultData.get(activity);
        int sdk = Build.VERSION.SDK_INT;
        Boolean finishActivity = IActivityManagerRef.finishActivity.invoke(invoke, activityToken, mResultCode, mResultData, 0);
        // A null reply counts as false, which makes both callers fall back to Activity.finish.
        if (finishActivity != null) {
            return finishActivity;
        }
        return false;
    }

    /**
     * Returns 1 when a record exists for the token and its activity was asked to finish, 0
     * otherwise. The lookup holds the lock, but finishing happens after it is released.
     */
    public static int finishByToken(IBinder token) {
        ActivityRecord found;
        synchronized (activityRecords) {
            found = activityRecords.get(token);
        }
        if (found != null) {
            Activity activity = ActivityRecord.getActivityOf(found);
            if (!finishActivity(activity)) {
                activity.finish();
            }
            return 1;
        }
        return 0;
    }

    public static void finishAll() {
        Collection<ActivityRecord> collection;
        synchronized (activityRecords) {
            // Copying the values lets each activity be finished without holding the lock.
            collection = new ArrayList<ActivityRecord>(activityRecords.values());
        }
        if ((collection.size()) > 0) {
            for (ActivityRecord record : collection) {
                Activity activity = ActivityRecord.getActivityOf(record);
                if (!finishActivity(activity)) {
                    activity.finish();
                }
            }
        }
    }
}
