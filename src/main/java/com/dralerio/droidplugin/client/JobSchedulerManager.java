package com.dralerio.droidplugin.client;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.Build;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Singleton;

import com.dralerio.droidplugin.Constants;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import java.util.List;

import lanrovex.JobInfoHolder;

/**
 * Routes JobScheduler calls to the plugin package manager for the default user. Lookups key on the
 * application's package name, while schedule and cancel key on the process name.
 */
public class JobSchedulerManager {
    /**
     * Created lazily on the first getInstance() call.
     */
    public static final Singleton<JobSchedulerManager> singleton = new Singleton<JobSchedulerManager>() {
        @Override
        public JobSchedulerManager create() {
            return new JobSchedulerManager();
        }
    };

    public static JobSchedulerManager getInstance() {
        return singleton.get();
    }

    public JobSchedulerManager() {
    }

    /**
     * Returns the pending jobs of the current plugin application, or null
     * when no application is bound yet.
     */
    public List<JobInfo> getAllPendingJobs() {
        Application context = DockerClient.getInstance().getApplication();
        return context != null ? PluginPackageManager.getInstance().getAllPendingJobs(context.getPackageName(), DockerClient.getDefaultUserId()) : null;
    }

    /**
     * Cancels all jobs scheduled from this process.
     */
    public void cancelAll() {
        PluginPackageManager.getInstance().cancelAllJobs(DockerClient.getProcessName(), DockerClient.getDefaultUserId());
    }

    /**
     * Returns the pending job with the given id of the current plugin
     * application, or null when no application is bound yet.
     */
    public JobInfo getPendingJob(int jobId) {
        Application context = DockerClient.getInstance().getApplication();
        return context != null ? PluginPackageManager.getInstance().getPendingJob(jobId, context.getPackageName(), DockerClient.getDefaultUserId()) : null;
    }

    /**
     * Cancels the job with the given id scheduled from this process.
     */
    public void cancel(int jobId) {
        PluginPackageManager.getInstance().cancelJob(jobId, DockerClient.getProcessName(), DockerClient.getDefaultUserId());
    }

    /**
     * Returns the id assigned by the plugin package manager, or the job's own
     * id if the call fails.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int schedule(JobInfo job) {
        // The job's own id is kept as the fallback, so a failed remote call still returns a usable
        // id.
        int id = job.getId();
        // job.getService() is dereferenced without a check, so a job without a service component
        // throws NullPointerException here.
        String packageName = job.getService().getPackageName();
        String className = job.getService().getClassName();
        PersistableBundle req = job.getExtras();
        try {
            id = PluginPackageManager.getInstance().scheduleJob(
                    id, packageName, className, req, DockerClient.getProcessName(), DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
            return id;
        }
        // A copy goes to the host's scheduler under the host id, run by the host's job service.
        Parcel parcel = Parcel.obtain();
        job.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        JobInfo hostJob = JobInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        JobInfoHolder.jobId.set(hostJob, id);
        JobInfoHolder.service.set(hostJob, new ComponentName(PluginApplication.getAppContext(), Constants.STUB_JOB_SERVICE));
        enqueue(hostJob);
        return id;
    }

    /**
     * Passed through as is, with no process name or user id.
     */
    public void enqueue(JobInfo job) {
        PluginPackageManager.getInstance().enqueueJob(job);
    }
}
