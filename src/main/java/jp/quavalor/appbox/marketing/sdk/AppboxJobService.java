/*
 * Queues SDK action intents as JobScheduler work and runs each one through AppboxServiceManager on
 * a background thread. enqueueWorkStart picks a job id from string resources, routing
 * CHECK_CONDITION intents to a separate sub job id, and logs whether the enqueue succeeded.
 * onStartJob drains every queued work item in order and then finishes the job without
 * rescheduling. onStopJob records why the system stopped the job, using the platform stop reason
 * where the OS reports one.
 */
package jp.quavalor.appbox.marketing.sdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxServiceManager;

/**
 * <p>This is the Job Service.
 * The Intent of each queued work item is taken in the <i>onStartJob()</i> Callback and
 * passed to the <i>AppboxServiceManager.handleAction()</i> Method,
 * in order to execute all required actions for that particular action.
 */
public final class AppboxJobService extends JobService {

    /**
     * Name of the string resource read by getSubJobId; its text must parse as an int.
     */
    public static final String RES_APPBOX_SUB_JOB_ID = "appbox_sub_job_id";

    /**
     * Fallback sub job id, used when the resource text is not a valid integer.
     */
    public static final int DEFAULT_APPBOX_SUB_JOB_ID = 9001;

    /**
     * Constructor
     */
    public AppboxJobService() {}

    /**
     * Start this Job Intent.
     * @param context The Application Context.
     * @param intent The Intent to be executed.
     */
    public static void enqueueWorkStart(Context context, Intent intent) {
        // While privacy consent is still needed, the intent is only written to the privacy log and
        // never reaches the scheduler.
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxJobService enqueueWorkStart " + intent.getAction() + " " + intent.getExtras());
            return;
        }

        int jobId;
        try {
            // A resource value that does not parse as an int falls back to job id 9000.
            jobId = Integer.parseInt(AppboxUtils.getStringResource(context, "appbox_job_id"));
        } catch(NumberFormatException e) {
            PLog.d("[AppboxJobService] JobID value is invalied. Using Default JobID 9000.");
            jobId = 9000;
        }

        int subJobId = getSubJobId(context);
        // Work enqueued under the same job id joins one job's queue, so CHECK_CONDITION intents
        // are kept in their own job, apart from every other action.
        if (intent.getAction().equals("jp.quavalor.appbox.marketing.sdk.action.CHECK_CONDITION"))
            jobId = subJobId;

        PLog.d("[AppboxJobService] enqueueWork JobID: " + jobId);

        // Achieved by settings this Job Service Component's name.
        // Same as the PackageName -> {PackageName}/.AppboxJobService
        ComponentName jobCompName = new ComponentName(context, AppboxJobService.class);

        JobInfo.Builder builder = new JobInfo.Builder(jobId, jobCompName);

        // Only below Android Q is a zero override deadline set, asking the scheduler to run the
        // job without delay.
        if (!AppboxUtils.isAndroidQOrLater())
            builder.setOverrideDeadline(0L);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // JobScheduler.enqueue exists from Oreo on; on older devices the result stays FAILURE and
        // the intent is dropped, only being logged.
        int jobSchedulerResult = JobScheduler.RESULT_FAILURE;
        if (AppboxUtils.isOreoOrLater())
            jobSchedulerResult = jobScheduler.enqueue(builder.build(), new JobWorkItem(intent));

        String result;
        if (jobSchedulerResult == JobScheduler.RESULT_SUCCESS)
            result = "SUCCESS";
        else
            result = "FAILURE";

        PLog.FileLogger.writeJobSchedulerLog(context, intent, result);
    }

    /**
     * Reads the sub job id from the appbox_sub_job_id resource, or returns 9001 when its text is
     * not an int.
     */
    public static int getSubJobId(Context context) {
        int subJobId;
        try {
            subJobId = Integer.parseInt(AppboxUtils.getStringResource(context, RES_APPBOX_SUB_JOB_ID));
        } catch (NumberFormatException e) {
            PLog.d("[AppboxJobService] SubJobID value is invalied. Using Default JobID " + DEFAULT_APPBOX_SUB_JOB_ID + ".");
            subJobId = DEFAULT_APPBOX_SUB_JOB_ID;
        }
        return subJobId;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob() is executed on the MainThread, so the queued work is
        // processed on a separate thread and TRUE is returned.

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each item is completed only after handleAction returns, so an item is taken off
                // the queue once it has been processed; the loop ends when dequeueWork returns
                // null.
                JobWorkItem workItem = params.dequeueWork();
                while (workItem != null) {
                    Intent intent = workItem.getIntent();
                    PLog.d("[AppboxJobService] onStartJob()");
                    PLog.i("[AppboxJobService] Intent: " + intent.getAction());
                    // Extras are dumped key by key only in debug SDK builds.
                    if (PLog.isDebugSdk() && intent.getExtras() != null)
                        for (String key : intent.getExtras().keySet())
                            PLog.v(key + ": " + intent.getExtras().get(key));

                    AppboxServiceManager.handleAction(getBaseContext(), AppboxJobService.class, intent);
                    params.completeWork(workItem);
                    workItem = params.dequeueWork();
                }
                // Passing false tells the scheduler not to reschedule once the queue is empty.
                jobFinished(params, false);
            }
        });

        thread.start();

        // Returning true keeps the job running until the worker thread calls jobFinished.
        return true;
    }

    /**
     * Converts a job stop reason code into its log text.
     * @param reasonCode The stop reason code.
     * @return The log text, or an empty string for an unknown code.
     */
    private String getStopReasonText(int reasonCode) {
        // Maps the stop reason codes 0 to 15 to log text; any other code yields an empty string,
        // which is logged as it is.
        String reason;
        switch (reasonCode) {
            case 0:
                reason = "STOP : REASON_UNDEFINED";
                break;
            case 1:
                reason = "STOP : REASON_CANCELLED_BY_APP";
                break;
            case 2:
                reason = "STOP : REASON_PREEMPT";
                break;
            case 3:
                reason = "STOP : REASON_TIMEOUT";
                break;
            case 4:
                reason = "STOP : REASON_DEVICE_STATE";
                break;
            case 5:
                reason = "STOP : REASON_CONSTRAINT_BATTERY_NOT_LOW";
                break;
            case 6:
                reason = "STOP : REASON_CONSTRAINT_CHARGING";
                break;
            case 7:
                reason = "STOP : REASON_CONSTRAINT_CONNECTIVITY";
                break;
            case 8:
                reason = "STOP : REASON_CONSTRAINT_DEVICE_IDLE";
                break;
            case 9:
                reason = "STOP : REASON_CONSTRAINT_STORAGE_NOT_LOW";
                break;
            case 10:
                reason = "STOP : REASON_QUOTA";
                break;
            case 11:
                reason = "STOP : REASON_BACKGROUND_RESTRICTION";
                break;
            case 12:
                reason = "STOP : REASON_APP_STANDBY";
                break;
            case 13:
                reason = "STOP : REASON_USER";
                break;
            case 14:
                reason = "STOP : REASON_SYSTEM_PROCESSING";
                break;
            case 15:
                reason = "STOP : REASON_ESTIMATED_APP_LAUNCH_TIME_CHANGED";
                break;
            default:
                reason = "";
                break;
        }
        return reason;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Logs the stop reason and returns 'FALSE' so the job is not rescheduled.
        PLog.d("[AppboxJobService] onStopJob()");
        String reason = "STOP : REASON_UNKNOWN";
        // getStopReason is only available from Android S, so older devices log the fixed unknown
        // text.
        if (AppboxUtils.isAndroidSOrLater()) {
            reason = getStopReasonText(params.getStopReason());
        }

        // There is no work intent at this point, so null is passed and only the reason text is
        // logged.
        PLog.FileLogger.writeJobSchedulerLog(getBaseContext(), null, reason);
        return false;
    }
}
