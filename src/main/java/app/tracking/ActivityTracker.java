/*
 * Reports screen views for tracking by hooking into activity and fragment lifecycle callbacks. On
 * each activity creation it requests the event list while the shared state has none. It then
 * records the activity, sends an "onActivityCreated" record through ViewTracker.sendEvent and, for
 * a FragmentActivity, registers itself so each resumed fragment is reported too. Resume sets and
 * reports the current activity, and pause clears it.
 */
package app.tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import jp.quavalor.appbox.core.sdk.net.AppboxClient;

import app.api.EventListRequest;
import tracking.EventListCallback;
import tracking.NoCodeTrackingState;

public final class ActivityTracker extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * ViewTracker.captureEvent reads this through the shared NoCodeTrackingState to name the
     * activity of a click. It is null from a pause until the next create or resume.
     */
    public WeakReference<Activity> currentActivity = null;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The request goes out on every creation for as long as the shared events list is still
        // null.
        if (NoCodeTrackingState.getInstance().events == null) {
            // イベントを取得
            NoCodeTrackingState instance = NoCodeTrackingState.getInstance();
            EventListCallback eventListCallback = new EventListCallback(instance, null, activity);
            EventListRequest eventListRequest = new EventListRequest(activity);
            AppboxClient.execute(eventListRequest, eventListCallback);
        }
        // トークンの存在有無でNoCodeTracking対象アプリかを判定し、ログを送信する。
        currentActivity = new WeakReference<>(activity);
        ViewTracker.sendEvent(
                activity.getApplicationContext(),
                (new ViewTracker.ActionInfo(activity, "onActivityCreated"))
        );
        if ((!(currentActivity.get() instanceof FragmentActivity))) {
            return;
        } else {
            // Fragment遷移を検知
            FragmentActivity fragmentActivity = (FragmentActivity) currentActivity.get();
            // Passing true also covers fragments nested in child fragment managers, and this
            // tracker receives their onFragmentResumed calls.
            fragmentActivity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(this, true);
        }
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        ViewTracker.sendEvent(
                activity.getApplicationContext(),
                (new ViewTracker.ActionInfo(activity, "onActivityResumed"))
        );
    }

    public void onActivityPaused(Activity activity) {
        currentActivity = null;
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
        // fragment.getContext() is null for a detached fragment, and sendEvent then returns
        // without sending anything.
        ViewTracker.sendEvent(
                fragment.getContext(),
                (new ViewTracker.ActionInfo(fragment))
        );
    }
}
