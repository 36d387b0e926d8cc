package jp.co.ma_go.marketing.bg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.AppboxJobService;
import jp.quavalor.appbox.marketing.sdk.AppboxReceiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part in the SDK's background work: the job scheduler keeps the enqueued work (Robolectric's drops it)
 * and runs it through AppboxJobService.onStartJob; alarms fire their PendingIntent. Tests use
 * {@code @Config(shadows = Jobs.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /** job id -> work waiting for the job, across the scheduler instances of one test. */
    private static final Map<Integer, ArrayDeque<Intent>> queues = new TreeMap<>();
    /** The actions of all work run since the last clear, in order. */
    static final List<String> ran = new ArrayList<>();

    @Override
    @Implementation
    public int enqueue(android.app.job.JobInfo job, JobWorkItem work) {
        synchronized (queues) {
            queues.computeIfAbsent(job.getId(), k -> new ArrayDeque<>()).add(work.getIntent());
        }
        return super.enqueue(job, work);
    }

    static void clear() {
        synchronized (queues) {
            queues.clear();
            ran.clear();
        }
    }

    /** The actions waiting, for a test that checks what was not run. */
    static List<String> pending() {
        List<String> out = new ArrayList<>();
        synchronized (queues) {
            for (ArrayDeque<Intent> q : queues.values()) for (Intent i : q) out.add(i.getAction());
        }
        return out;
    }

    /** Runs the queued work job by job, as the scheduler starts AppboxJobService, until none is left. */
    static void run() {
        while (true) {
            int jobId;
            synchronized (queues) {
                jobId = -1;
                for (Map.Entry<Integer, ArrayDeque<Intent>> e : queues.entrySet()) {
                    if (!e.getValue().isEmpty()) {
                        jobId = e.getKey();
                        break;
                    }
                }
            }
            if (jobId < 0) {
                // work a broadcast queues on the main thread after the last job
                Ui.settle(Duration.ofMillis(300));
                if (pending().isEmpty()) return;
                continue;
            }
            AppboxJobService service = Robolectric.buildService(AppboxJobService.class).create().get();
            final int id = jobId;
            IJobCallback.Stub callback = new IJobCallback.Stub() {
                @Override public JobWorkItem dequeueWork(int job) {
                    synchronized (queues) {
                        Intent next = queues.get(id).poll();
                        if (next == null) return null;
                        ran.add(next.getAction());
                        return new JobWorkItem(next);
                    }
                }
                @Override public boolean completeWork(int job, int workId) { return true; }
                @Override public void jobFinished(int job, boolean reschedule) { }
                @Override public void acknowledgeStartMessage(int job, boolean ongoing) { }
                @Override public void acknowledgeStopMessage(int job, boolean reschedule) { }
                @Override public void acknowledgeGetTransferredDownloadBytesMessage(int job, int workId, long bytes) { }
                @Override public void acknowledgeGetTransferredUploadBytesMessage(int job, int workId, long bytes) { }
                @Override public void updateEstimatedNetworkBytes(int job, JobWorkItem item, long down, long up) { }
                @Override public void updateTransferredNetworkBytes(int job, JobWorkItem item, long down, long up) { }
                @Override public void setNotification(int job, int id, Notification n, int policy) { }
            };
            JobParameters params = new JobParameters(callback, null, jobId, null, null, null, 0, false, false, false, null, null, null);
            service.onStartJob(params);
            assertTrue("job " + jobId + " finishes", Ui.waitUntil(() -> shadowOf(service).getIsJobFinished(), Duration.ofSeconds(30)));
        }
    }

    /**
     * Fires the scheduled alarm of an action: its explicit broadcast reaches a new AppboxReceiver, as Android
     * delivers it to the manifest's receiver alone (Robolectric would also hand it to the dynamically registered
     * AppboxReceivers); then runs the work it queued.
     */
    static void fireAlarm(String action) {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && action.equals(intent.getAction())) {
                manager.cancel(alarm.operation);
                new AppboxReceiver().onReceive(app, new Intent(intent));
                run();
                return;
            }
        }
        throw new AssertionError("no alarm " + action + " in " + scheduled());
    }

    /** The actions of the scheduled alarms. */
    static List<String> scheduled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null) out.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        return out;
    }
}
