package com.dralerio.droidplugin.stub;

import android.app.Application;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.Log;

import java.lang.reflect.Method;

import lanrovex.IDockerJobCallback;
import lanrovex.IDockerJobService;

/**
 * The host's job service (Constants.STUB_JOB_SERVICE), in the core process: the system runs here
 * each job that a clone scheduled under the host id that JobSchedulerManager gave it. The clone's
 * own job service runs in a stub process of the clone, bound through that process's stub service
 * (JobRunner), and its end finishes the host's job.
 */
public class StubJobService extends JobService {
    private static final String TAG = "StubJobService";
    public static final String ACTION_RUN_JOB = "com.dralerio.droidplugin.action.RUN_JOB";

    @Override
    public boolean onStartJob(final JobParameters params) {
        final Intent intent = PluginManagerService.getInstance().getJobIntent(params.getJobId());
        if (intent == null) {
            Log.w(TAG, "no clone's job under host id %d", params.getJobId());
            return false;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final ServiceConnection self = this;
                try {
                    IDockerJobService.Stub.asInterface(binder).startJob(intent.getIntExtra("job_id", -1),
                            intent.getStringExtra("job_service"), intent.getParcelableExtra("job_extras"), new IDockerJobCallback.JobEnd() {
                                @Override
                                public void jobFinished(int jobId, boolean needsReschedule) {
                                    unbindService(self);
                                    StubJobService.this.jobFinished(params, needsReschedule);
                                }
                            });
                } catch (RemoteException e) {
                    Log.w(TAG, "job %d not started: %s", params.getJobId(), e);
                    unbindService(this);
                    jobFinished(params, true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        return bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * In the clone's stub process: makes the clone's job service, as the system would, and starts
     * the job on it with the clone's own id and extras.
     */
    public static class JobRunner extends IDockerJobService.Stub {
        private final Context context;

        public JobRunner(Context context) {
            this.context = context;
        }

        @Override
        public void startJob(int jobId, String className, PersistableBundle extras, IDockerJobCallback callback) throws RemoteException {
            Application application = DockerClient.getInstance().getApplication();
            Context base = application != null ? application : context;
            try {
                JobService service = (JobService) base.getClassLoader().loadClass(className).newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, base);
                service.onCreate();
                IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
                engine.startJob(new JobParameters(new JobCallback(service, callback), null, jobId, extras, null, null, 0,
                        false, false, false, null, null, null));
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(TAG, "job service %s not made: %s", className, e);
                callback.jobFinished(jobId, false);
            }
        }
    }

    /**
     * The system's side of a job as the clone's job service sees it: its end goes to the host's
     * job service, and the clone's service is destroyed.
     */
    public static class JobCallback extends IJobCallback.Stub {
        private final JobService service;
        private final IDockerJobCallback callback;

        public JobCallback(JobService service, IDockerJobCallback callback) {
            this.service = service;
            this.callback = callback;
        }

        @Override
        public void jobFinished(int jobId, boolean reschedule) throws RemoteException {
            if (service != null) {
                service.onDestroy();
            }
            callback.jobFinished(jobId, reschedule);
        }

        /** A job whose onStartJob returned false is over at once. */
        @Override
        public void acknowledgeStartMessage(int jobId, boolean ongoing) throws RemoteException {
            if (!ongoing) {
                jobFinished(jobId, false);
            }
        }

        @Override
        public void acknowledgeStopMessage(int jobId, boolean reschedule) {
        }

        @Override
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
        }

        @Override
        public JobWorkItem dequeueWork(int jobId) {
            return null;
        }

        @Override
        public boolean completeWork(int jobId, int workId) {
            return false;
        }

        @Override
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) {
        }

        @Override
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long downloadBytes, long uploadBytes) {
        }

        @Override
        public void setNotification(int jobId, int notificationId, Notification notification, int jobEndNotificationPolicy) {
        }
    }
}
