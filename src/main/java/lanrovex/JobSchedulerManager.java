/*
 * Keeps a map from each plugin job, keyed by job id, package and user, to a scheduler id allocated
 * here plus a class name and extras, and mirrors it to jobs.ini in the app's files directory. The
 * constructor loads that file; scheduleJob allocates or updates a record and rewrites the file;
 * the cancel, remove and query methods reconcile the system JobScheduler's pending jobs against
 * the records. After construction, access to jobRecords is guarded by synchronizing on the map
 * itself, and persistJobs is only called while that lock is held.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Pair;

import com.dralerio.droidplugin.Constants;
import com.dralerio.helper.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerManager {
    public final static String TAG = "cd";
    public final Context context;
    /**
     * Next scheduler id to hand out; it starts at 1 and after loading is one past the largest
     * stored id.
     */
    public int nextJobId;

    /**
     * Each value's uid is the scheduler id allocated here; each key holds the caller's job id,
     * package name and user id.
     */
    public final HashMap<UserPackageKey, PersistableInfo> jobRecords;

    public final JobScheduler scheduler;

    public JobSchedulerManager(Context context) {
        nextJobId = 1;
        jobRecords = new HashMap<>();
        this.context = context;
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        loadJobsFromDisk();
    }

    /**
     * Searches linearly on the allocated scheduler id (the value's uid), not on the caller's job
     * id. Callers that already hold the jobRecords lock re-enter it, which Java monitors allow.
     */
    public Pair<UserPackageKey, PersistableInfo> findJobByJobId(int jobId) {
        synchronized (jobRecords) {
            for (Map.Entry<UserPackageKey, PersistableInfo> key : jobRecords.entrySet()) {
                if (key.getValue().uid == jobId) {
                    return new Pair<>(key.getKey(), key.getValue());
                }
            }
            return null;
        }
    }


    public void scheduleJobInfo(JobInfo info) {
        Log.i("DOCKER_JOB_SCHEDULER", "scheduleJobRunService");
        scheduler.schedule(info);
    }


    /**
     * Returns the scheduler id for the key. A new key gets a fresh id from nextJobId: the first
     * job gets 1 and nextJobId becomes 2. A known key keeps its id and has its class name and
     * extras replaced. The file is rewritten in both cases.
     */
    public int scheduleJob(int jobId, String pkgName, String clsName, PersistableBundle pb, String fromws, int userId) {
        Log.i("DOCKER_JOB_SCHEDULER", "schedule  jobId :" + jobId + "  pkgName  :" + pkgName + "  clsName :" + clsName + "  userId :" + userId);
        synchronized (jobRecords) {
            UserPackageKey key = new UserPackageKey(jobId, pkgName, userId);
            PersistableInfo info = jobRecords.get(key);
            if (info == null) {
                info = new PersistableInfo(nextJobId, clsName, pb);
                nextJobId++;
                jobRecords.put(key, info);
            } else {
                // The packageName field of PersistableInfo holds the class name, which
                // getPendingJob later uses as the ComponentName class.
                info.packageName = clsName;
                info.persistedExtras = pb;
            }
            persistJobs();
            return info.uid;
        }
    }


    /**
     * Any pending system job that has no record is also cancelled, not just the package's own
     * jobs. The package's records are removed afterwards, which cancels their scheduler ids again;
     * that removal happens only when getAllPendingJobs returned a list.
     */
    public void cancelAllJobs(String pkg, int userId) {
        List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "cancelAll pkgName  :" + pkg + "  userId :" + userId);

        if (jobInfos != null) {
            synchronized (jobRecords) {
                for (JobInfo info : jobInfos) {
                    Pair<UserPackageKey, PersistableInfo> pair = findJobByJobId(info.getId());
                    if (pair == null) {
                        scheduler.cancel(info.getId());
                        continue;
                    }
                    UserPackageKey key = pair.first;
                    if (key.userId == userId && key.packageName.equals(pkg)) {
                        scheduler.cancel(info.getId());
                    }

                }
            }
            removeJobsForPackage(userId, pkg);
        }
    }


    /**
     * Matches on the caller's job id held in the key, then on user and package, and cancels
     * untracked pending jobs as cancelAllJobs does. The record is removed even if no pending job
     * matched, but only when the scheduler returned a list.
     */
    public void cancelJob(int jobId, String pkg, int userId) {
        List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "cancel jobId :" + jobId + "  pkgName  :" + pkg + "  userId :" + userId);
        if (jobInfos != null) {
            synchronized (jobRecords) {
                for (JobInfo info : jobInfos) {
                    Pair<UserPackageKey, PersistableInfo> pair = findJobByJobId(info.getId());
                    if (pair == null) {
                        scheduler.cancel(info.getId());
                        continue;
                    }
                    if (pair.first.uid == jobId) {
                        UserPackageKey key = pair.first;
                        if (key.userId == userId && key.packageName.equals(pkg)) {
                            scheduler.cancel(info.getId());
                        }
                    }

                }
            }
            removeJob(userId, pkg, jobId);
        }
    }


    /**
     * The file holds an int version, an int record count, then each UserPackageKey followed by its
     * PersistableInfo, as persistJobs writes them. A version other than 1 is only logged. Parsing
     * happens only if one read call filled the whole buffer, and any exception is swallowed,
     * leaving whatever records were read before it.
     */
    private void loadJobsFromDisk() {

        Log.i("DOCKER_JOB_SCHEDULER", "readJobMapFromDisk  :");
        File file = new File(context.getFilesDir(), "jobs.ini");
        if (!file.exists()) {
            return;
        }
        Parcel out = Parcel.obtain();
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int size = in.read(data);
            in.close();
            if (size == data.length) {
                out.unmarshall(data, 0, data.length);
                out.setDataPosition(0);
                int version = out.readInt();
                if (version != 1) {
                    Log.w(TAG, "unsupported config version : " + version);
                }
                int recordSize = out.readInt();
                for (int i = 0; i < recordSize; i++) {
                    UserPackageKey key = new UserPackageKey(out);
                    PersistableInfo info = new PersistableInfo(out);
                    jobRecords.put(key, info);
                    // Keeps new ids above the stored ones: records with uids 3 and 7 leave
                    // nextJobId at 8.
                    nextJobId = Math.max(nextJobId, info.uid + 1);
                }
            }
        } catch (Exception e) {
        } finally {
            out.recycle();
        }
    }

    /**
     * Rewrites the whole file from the map on every change. Write errors are swallowed, so the
     * in-memory map and the file can diverge.
     */
    private void persistJobs() {
        File file = new File(context.getFilesDir(), "jobs.ini");
        Log.i("DOCKER_JOB_SCHEDULER", "writeJobMapToDisk  :");
        Parcel out = Parcel.obtain();
        try {
            out.writeInt(1);
            out.writeInt(jobRecords.size());
            for (Map.Entry<UserPackageKey, PersistableInfo> e : jobRecords.entrySet()) {
                // Writes the key and then the value for each entry, matching the read order in
                // loadJobsFromDisk.
                e.getKey().writeToParcel(out, 0);
                e.getValue().writeToParcel(out, 0);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(out.marshall());
            fos.close();
        } catch (Exception e) {
        } finally {
            out.recycle();
        }
    }

    public JobInfo getPendingJob(int jobId, String packageName, int userId) {
        List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "getPendingJob  packageName  :" + packageName + "  userId  :" + userId + "  jobId :" + jobId);
        if (jobInfos != null) {
            synchronized (jobRecords) {
                for (JobInfo info : jobInfos) {

                    // Only jobs run by STUB_JOB_SERVICE are clone jobs; the host's own are skipped.
                    if (info.getService().getClassName().equals(Constants.STUB_JOB_SERVICE)) {
                        Pair<UserPackageKey, PersistableInfo> pair = findJobByJobId(info.getId());
                        if (pair == null) {
                            scheduler.cancel(info.getId());
                            continue;
                        }
                        UserPackageKey key = pair.first;

                        // key.uid is the caller's job id. On a match, the JobInfo's id and service
                        // are set through JobInfoHolder to that id and to the record's package and
                        // class before the JobInfo is returned.
                        if (key.uid == jobId && key.userId == userId && key.packageName.equals(packageName)) {
                            JobInfoHolder.jobId.set(info, pair.first.uid);
                            JobInfoHolder.service.set(info, new ComponentName(pair.first.packageName, pair.second.packageName));
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Filters the scheduler's list in place and returns it, or null if the scheduler returned
     * null. Unlike getPendingJob there is no stub-service check, and kept entries are rewritten
     * the same way as in getPendingJob.
     */
    public List<JobInfo> getPendingJobsForPackage(String packageName, int userId) {
        List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
        Log.i("DOCKER_JOB_SCHEDULER", "getAllPendingJobs  packageName  :" + packageName + "  userId  :" + userId);
        if (jobInfos != null) {
            synchronized (jobRecords) {
                Iterator<JobInfo> it = jobInfos.iterator();
                while (it.hasNext()) {
                    JobInfo info = it.next();

                    Pair<UserPackageKey, PersistableInfo> pair = findJobByJobId(info.getId());
                    if (pair == null) {
                        // not tracked: cancel and drop it
                        scheduler.cancel(info.getId());
                        it.remove();
                        continue;
                    }
                    UserPackageKey key = pair.first;
                    if (key.userId == userId && key.packageName.equals(packageName)) {
                        JobInfoHolder.jobId.set(info, pair.first.uid);
                        JobInfoHolder.service.set(info, new ComponentName(pair.first.packageName, pair.second.packageName));
                    } else {
                        it.remove();
                    }
                }
            }
        }

        return jobInfos;
    }


    /**
     * Returns 0 when a record was removed and the file rewritten, and -1 when no record matched.
     * Unlike removeJobsForPackage, it does not cancel the scheduled job.
     */
    public int removeJob(int userId, String packageName, int jobId) {
        Log.i("DOCKER_JOB_SCHEDULER", "removeJob userId:" + userId + "  packageName :" + packageName + "  id :" + jobId);
        synchronized (jobRecords) {
            if (jobRecords.remove(new UserPackageKey(jobId, packageName, userId)) != null) {
                persistJobs();
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Removes entries through the iterator so the map can shrink during the loop, cancels each
     * removed record's scheduler id, and rewrites the file once, and only if something was
     * removed.
     */
    public void removeJobsForPackage(int userId, String packageName) {
        Log.i("DOCKER_JOB_SCHEDULER", "removeJob userId:" + userId + "  packageName :" + packageName);
        synchronized (jobRecords) {
            Iterator<Map.Entry<UserPackageKey, PersistableInfo>> it = jobRecords.entrySet().iterator();
            boolean changed = false;
            while (it.hasNext()) {
                Map.Entry<UserPackageKey, PersistableInfo> entry = it.next();
                UserPackageKey key = entry.getKey();
                if (key.userId == userId && key.packageName.equals(packageName)) {
                    it.remove();
                    scheduler.cancel(entry.getValue().uid);
                    changed = true;
                }
            }
            if (changed) {
                persistJobs();
            }
        }
    }

}
