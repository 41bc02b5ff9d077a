/*
 * Parcelable wrapper that sends a list of RunningTaskInfo across binder. The parcel holds the
 * count and then each task as written by RunningTaskInfo itself. The private Parcel constructor
 * reads them back with RunningTaskInfo.CREATOR in the same order.
 */
package lanrovex;

import android.app.ActivityManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RunningTaskList implements Parcelable {
    public final List<ActivityManager.RunningTaskInfo> runningTasks;

    /**
     * Returns the held list itself, so a caller's changes show up in later parcels.
     */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        return runningTasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int N = runningTasks.size();
        dest.writeInt(N);
        for (int i = 0; i < N; i++) {
            runningTasks.get(i).writeToParcel(dest, flags);
        }
    }

    public static final Creator<RunningTaskList> CREATOR = new Creator<RunningTaskList>() {
        @Override
        public RunningTaskList createFromParcel(Parcel in) {
            return new RunningTaskList(in);
        }

        @Override
        public RunningTaskList[] newArray(int size) {
            return new RunningTaskList[size];
        }
    };

    public RunningTaskList(List<ActivityManager.RunningTaskInfo> runningTasks) {
        // A null list becomes an empty one, so writeToParcel can always read a size; an empty list
        // parcels as just the count 0.
        if (runningTasks == null) {
            runningTasks = new ArrayList<>();
        }
        this.runningTasks = runningTasks;
    }

    private RunningTaskList(Parcel in) {
        final int N = in.readInt();
        runningTasks = new ArrayList<>(N);
        for (int i = 0; i < N; i++) {
            runningTasks.add(ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(in));
        }
    }
}
