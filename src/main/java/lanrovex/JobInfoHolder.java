package lanrovex;

import android.app.job.JobInfo;
import android.content.ComponentName;

/**
 * Private fields of JobInfo, rewritten so a clone sees its own job id and service.
 */
public class JobInfoHolder {
    public static final FieldAccessor<Integer> jobId = new FieldAccessor<>(JobInfo.class, "jobId");
    public static final FieldAccessor<ComponentName> service = new FieldAccessor<>(JobInfo.class, "service");
}
