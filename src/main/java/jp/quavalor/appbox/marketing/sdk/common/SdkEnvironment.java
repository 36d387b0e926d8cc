package jp.quavalor.appbox.marketing.sdk.common;

/**
 * Facts about the platform the SDK's background work runs on.
 */
public final class SdkEnvironment {

    /**
     * From O on the work runs as a job of AppboxJobService, and JobScheduler holds a wake lock for
     * the app while a job runs, so the work service takes none of its own.
     */
    public static boolean skipsWakeLock() {
        return AppboxUtils.isOreoOrLater();
    }
}
