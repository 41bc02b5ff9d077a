/*
 * Maps jobs that plugin packages schedule, keyed by user, source package and the package's own job
 * id, onto job ids of the host's JobScheduler, and persists that map to a parcel file in the
 * host's files directory. scheduleJob allocates or reuses a host id and saves, submitJob hands a
 * finished JobInfo to the system, and the cancel and remove methods drop entries and cancel system
 * jobs. The pending-job queries translate system JobInfos back to the plugin's id and service
 * component, and cancel pending system jobs that have no entry in the map. Access to the map is
 * synchronized on the map itself. When isDefaultPair matches, a job is also started at once by
 * binding the host's job proxy and calling startJob directly.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.util.Pair;

import com.dralerio.droidplugin.PluginConfig;
import com.dralerio.droidplugin.utils.Strings;
import com.dralerio.helper.Log;

import diagnostics.ExceptionFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PluginJobScheduler {
    public static final String TAG = "bz";

    private static final String JOB_CONFIG_FILE = "jobs.ini";
    private static final int CONFIG_VERSION = 1;

    public final Context context;
    /**
     * Persisted entries; each JobValue holds the host-side schedulerJobId, the plugin's service
     * class name and its extras.
     */
    public final HashMap<JobKey, JobValue> jobs;
    public final JobScheduler scheduler;
    /**
     * Next host job id to hand out; it starts at 1 and after loading sits one above the highest
     * stored schedulerJobId, so stored ids 3 and 7 give 8.
     */
    public int nextJobId;
    /**
     * Static accessor that JobServiceConnection uses to reach the outer instance's context for
     * unbinding.
     */
    public static Context getContext(PluginJobScheduler scheduler) {
        return scheduler.context;
    }

    public PluginJobScheduler(Context context) {
        this.context = context;
        jobs = new HashMap<>();
        scheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        nextJobId = 1;
        // Loading in the constructor lets nextJobId skip ids already in use before any job is
        // scheduled.
        loadJobs();
    }
    private void loadJobs() {
        File file = new File(context.getFilesDir(), JOB_CONFIG_FILE);
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // Any failure while reading stops loading silently and keeps the entries put before
            // it.
            FileInputStream fis = new FileInputStream(file);
            // The whole file is read in one call and parsed only if that read filled the buffer; a
            // short read leaves the map empty.
            byte[] buf = new byte[(int) file.length()];
            int size = fis.read(buf);
            fis.close();
            if (size == buf.length) {
                parcel.unmarshall(buf, 0, buf.length);
                parcel.setDataPosition(0);
                int version = parcel.readInt();
                // A version mismatch is only logged, and parsing continues with the current
                // layout.
                if (version != CONFIG_VERSION) {
                    Log.w(TAG, "unsupported config version : " + version);
                }
                // Layout: version int, entry count, then each JobKey followed by its JobValue, the
                // same order saveJobs writes.
                size = parcel.readInt();
                for (int i = 0; i < size; i++) {
                    JobKey key = new JobKey(parcel);
                    JobValue value = new JobValue(parcel);
                    jobs.put(key, value);
                    nextJobId = Math.max(nextJobId, value.schedulerJobId + 1);
                }
            }
        } catch (Exception e) {
            // Ignore
        } finally {
            parcel.recycle();
        }
    }

    private void saveJobs() {
        File configFile = new File(context.getFilesDir(), JOB_CONFIG_FILE);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(CONFIG_VERSION);
            parcel.writeInt(jobs.size());
            for (Map.Entry<JobKey, JobValue> entry : jobs.entrySet()) {
                entry.getKey().writeToParcel(parcel, 0);
                entry.getValue().writeToParcel(parcel, 0);
            }
            // The file is rewritten in full on each save; an I/O failure is swallowed, so the
            // in-memory map can differ from the file.
            FileOutputStream fos = new FileOutputStream(configFile);
            fos.write(parcel.marshall());
            fos.close();
        } catch (Exception e) {
            // Ignore
        } finally {
            parcel.recycle();
        }
    }

    public void removeJobs(int userId, String pkg) {
        synchronized (jobs) {
            boolean changed = false;
            Iterator<Map.Entry<JobKey, JobValue>> iterator = jobs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<JobKey, JobValue> entry = iterator.next();
                JobKey key = entry.getKey();
                // Cancels the system job of each removed entry, and saves only if something was
                // removed.
                if (key.userId == userId && key.packageName.equals(pkg)) {
                    iterator.remove();
                    scheduler.cancel(entry.getValue().schedulerJobId);
                    changed = true;
                }
            }
            if (changed) {
                saveJobs();
            }
        }
    }

    private boolean isDefaultPair(String targetPkg, String firstPair) {
        // True only when both targetPkg and firstPair equal the strings Strings.resolve returns; a
        // null targetPkg gives false.
        return Strings.resolve("").equals(targetPkg)
                && Strings.resolve("")
                .equals(firstPair);
    }

    private void bindJobProxy(int jobId, PersistableBundle extras, Intent workItemIntent) {
        Intent intent = new Intent();
        // Binds the host's DockerJobProxy service with BIND_AUTO_CREATE; the connection starts the
        // job once it is bound.
        intent.setClassName(context.getPackageName(), "com.dralerio.droidplugin.service.proxy.DockerJobProxy");
        context.bindService(intent, new JobServiceConnection(jobId, extras, workItemIntent), Context.BIND_AUTO_CREATE);
    }

    public Pair<JobKey, JobValue> findPairByJobId(int jobId) {
        synchronized (jobs) {
            // Linear scan in which the first entry with a matching host id wins; the lock is
            // reentrant, so callers already holding it can call this.
            for (Map.Entry<JobKey, JobValue> entry : jobs.entrySet()) {
                if (entry.getValue().schedulerJobId == jobId) {
                    return new Pair<>(entry.getKey(), entry.getValue());
                }
            }
        }
        return null;
    }

    public int scheduleJob(int sourceUserId, String srcPkg, String dstPair, PersistableBundle extras, Intent workItemIntent, String targetPkg, int jobId) {
        synchronized (jobs) {
            // A plugin's job id is unique only within its user and package, so all three form the
            // key; rescheduling the same key keeps its host id and replaces only the service class
            // and extras.
            JobKey key = new JobKey(sourceUserId, srcPkg, jobId);
            JobValue value = jobs.get(key);
            if (value == null) {
                // With nextJobId at 5, a new key gets host id 5 and nextJobId becomes 6.
                value = new JobValue(nextJobId, dstPair, extras);
                nextJobId++;
                jobs.put(key, value);
            } else {
                value.serviceClassName = dstPair;
                value.extras = extras;
            }
            // Saved before the optional immediate start, so the mapping is persisted before any
            // proxy binding.
            saveJobs();

            if (isDefaultPair(targetPkg, dstPair)) {
                bindJobProxy(value.schedulerJobId, extras, workItemIntent);
            }

            // Returns the host id; nothing reaches the system scheduler here, that goes through
            // submitJob.
            return value.schedulerJobId;
        }
    }

    public void submitJob(JobInfo job) {
        scheduler.schedule(job);
    }

    public int cancelJob(int sourceUserId, String srcPkg, int jobId) {
        synchronized (jobs) {
            // Drops only the mapping, returning 0 when an entry existed and -1 otherwise;
            // cancelMatchingJobs cancels the matching system job before calling this.
            JobValue value = jobs.remove(new JobKey(sourceUserId, srcPkg, jobId));
            if (value != null) {
                saveJobs();
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Filters pending jobs down to those belonging to srcPkg in sourceUserId and restores their
     * original job id and service.
     * @param srcPkg source package name
     * @param sourceUserId source user id
     * @return matching job list
     */
    public List<JobInfo> filterPendingJobs(String srcPkg, int sourceUserId) {
        // Every job not owned by srcPkg in sourceUserId is removed from the returned list, and any
        // pending job with no mapping at all is also cancelled with the system.
        List<JobInfo> jobList = scheduler.getAllPendingJobs();
        if (jobList != null) {
            synchronized (jobs) {
                for (Iterator<JobInfo> iterator = jobList.iterator(); iterator.hasNext(); ) {
                    JobInfo job = iterator.next();
                    Pair<JobKey, JobValue> pair = findPairByJobId(job.getId());
                    if (pair == null) {
                        scheduler.cancel(job.getId());
                        iterator.remove();
                    } else if (pair.first.userId == sourceUserId && pair.first.packageName.equals(srcPkg)) {
                        // The JobInfo objects are altered in place so the caller sees its own job
                        // id and service class instead of the host's.
                        JobInfoFields.jobId.set(job, pair.first.jobId);
                        JobInfoFields.service.set(job, new ComponentName(pair.first.packageName, pair.second.serviceClassName));
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return jobList;
    }

    public JobInfo findPendingJob(int jobId, String srcPkg, int sourceUserId) {
        List<JobInfo> jobList = scheduler.getAllPendingJobs();
        if (jobList != null) {
            synchronized (jobs) {
                for (JobInfo job : jobList) {
                    ComponentName name = job.getService();
                    // Only jobs routed to the host's job service class from PluginConfig are
                    // considered; others are skipped without being cancelled.
                    if (!name.getClassName().equals(PluginConfig.jobServiceClassName)) {
                        continue;
                    }
                    Pair<JobKey, JobValue> pair = findPairByJobId(job.getId());
                    // An unmapped job is cancelled, but the search goes on.
                    if (pair == null) {
                        scheduler.cancel(job.getId());
                    } else if (pair.first.userId == sourceUserId
                            && pair.first.jobId == jobId
                            && pair.first.packageName.equals(srcPkg)) {
                        JobInfoFields.jobId.set(job, pair.first.jobId);
                        JobInfoFields.service.set(job, new ComponentName(pair.first.packageName, pair.second.serviceClassName));
                        return job;
                    }
                }
            }
        }
        return null;
    }

    public void cancelMatchingJobs(int jobId, String srcPkg, int sourceUserId) {
        // Cancels each pending job that is unmapped or matches the key, then drops the mapping; if
        // getAllPendingJobs returns null, nothing is cancelled or removed.
        List<JobInfo> jobList = scheduler.getAllPendingJobs();
        if (jobList != null) {
            synchronized (jobs) {
                for (Iterator<JobInfo> iterator = jobList.iterator(); iterator.hasNext(); ) {
                    JobInfo job = iterator.next();
                    Pair<JobKey, JobValue> pair = findPairByJobId(job.getId());
                    if (pair == null) {
                        scheduler.cancel(job.getId());
                    } else if (pair.first.jobId == jobId
                            && pair.first.userId == sourceUserId
                            && pair.first.packageName.equals(srcPkg)) {
                        scheduler.cancel(job.getId());
                    }
                }
            }
            // Runs after the loop, so the mapping is still present while findPairByJobId matches
            // the pending jobs.
            cancelJob(sourceUserId, srcPkg, jobId);
        }
    }

    public void cancelJobsFor(String pkg, int userId) {
        List<JobInfo> jobList = scheduler.getAllPendingJobs();
        if (jobList != null) {
            synchronized (jobs) {
                for (JobInfo job : jobList) {
                    Pair<JobKey, JobValue> pair = findPairByJobId(job.getId());
                    if (pair == null) {
                        scheduler.cancel(job.getId());
                    } else if (pair.first.userId == userId && pair.first.packageName.equals(pkg)) {
                        scheduler.cancel(job.getId());
                    }
                }
            }
            // removeJobs cancels each removed entry's host id again, so a matched job can be
            // cancelled twice.
            removeJobs(userId, pkg);
        }
    }

    /**
     * One-shot connection that carries the host id, extras and work intent into the job start and
     * unbinds as soon as the service connects.
     */
    public class JobServiceConnection implements ServiceConnection {
        public int jobId;
        public PersistableBundle extras;
        public Intent intent;

        public JobServiceConnection(int jobId, PersistableBundle extras, Intent intent) {
            this.jobId = jobId;
            this.extras = extras;
            this.intent = intent;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            final IJobService jobService = IJobService.Stub.asInterface(service);
            try {
                JobParameters params = null;
                // JobParameters is built through one of four reflective constructors chosen by API
                // level: S and later, P, O, and older. Each gets a WorkItemCallback, the host id
                // and the extras, plus an empty transient bundle where that constructor takes one,
                // with the remaining arguments false, 0 or null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    params = (JobParameters) JobParametersCtor31.ctor.newInstance(new WorkItemCallback(intent),
                            jobId, extras, Bundle.EMPTY, null, 0, false, false, null, null, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    params = (JobParameters) JobParametersCtor28.ctor.newInstance(new WorkItemCallback(intent),
                            jobId, extras, Bundle.EMPTY, null, 0, false, null, null, null);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params = (JobParameters) JobParametersCtor26.ctor.newInstance(new WorkItemCallback(intent),
                            jobId, extras, Bundle.EMPTY, null, 0, false, null, null);
                } else {
                    params = (JobParameters) JobParametersCtorLegacy.ctor.newInstance(new WorkItemCallback(intent),
                            jobId, extras, false, null, null);
                }

                // Errors from building the parameters or starting the job are logged, and the
                // service is still unbound afterwards.
                jobService.startJob(params);
            } catch (Exception e) {
                Log.e("DOCKER_JOB_SCHEDULER", ExceptionFormatter.format("", e));
            }
            // Unbinding right after startJob means this binding does not keep the service alive
            // while the job runs.
            PluginJobScheduler.getContext(PluginJobScheduler.this).unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Minimal IJobCallback for the started service: it ignores start, stop and finish
     * acknowledgements, reports every completeWork as successful, and supplies the single work
     * intent through dequeueWork.
     */
    public final class WorkItemCallback extends IJobCallback.Stub {
        public Intent intent;
        public boolean dequeued = false;

        public WorkItemCallback(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) {
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            // The work item intent is handed out only once
            if (!dequeued) {
                dequeued = true;
                return new JobWorkItem(intent);
            } else {
                // Later calls return null, which tells the service that the work queue is empty.
                return null;
            }
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return true;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) {

        }
    }
}
