/*
 * Watches every activity through one process-wide listener to tell when the app comes to the
 * foreground and when it goes to the background. On the first activity creation it initializes the
 * manager once. On a resume after a background period it requests a condition update, starts the
 * location, Wi-Fi and Bluetooth scan services and records an active event. When the current
 * activity stops, it records and broadcasts a background event. An orientation change sets a
 * one-shot flag so that the stop and resume of an activity recreated for rotation are not read as
 * leaving and returning.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
	/**
	 * Lazily created shared instance; getInstance has no locking, and lifecycle and component
	 * callbacks arrive on the main thread.
	 */
	private static ActivityLifecycleTracker instance;
	/**
	 * Class name of the activity last resumed through the counted branch; onActivityStopped treats
	 * only a stop of this same class as going to the background.
	 */
	private String currentActivityName;
    /**
     * True from a counted resume until the stop of the current activity.
     */
    private boolean inForeground = false;
	private boolean initialized = false;
	/**
	 * Set by an orientation change and cleared by the next resume, which is skipped if the app is
	 * already in the foreground.
	 */
	private boolean skipNextResume = false;
	/**
	 * Starts undefined, so the first configuration callback that reports a real orientation also
	 * arms skipNextResume.
	 */
	private int orientation = Configuration.ORIENTATION_UNDEFINED;

	private ActivityLifecycleTracker() {
	}

	/**
	 * Unregistering first means a repeated register call leaves the shared instance registered
	 * once, not twice.
	 */
	public static void register(Application app) {
		app.unregisterActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
		app.unregisterComponentCallbacks(ActivityLifecycleTracker.getInstance());
		app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.getInstance());
		app.registerComponentCallbacks(ActivityLifecycleTracker.getInstance());
	}

	public static ActivityLifecycleTracker getInstance() {
		if (instance == null) {
			instance = new ActivityLifecycleTracker();
		}
		return instance;
	}

	public String getCurrentActivityName() {
		return currentActivityName;
	}

	public boolean isInForeground() {
		return inForeground;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// The first created activity in the process serves as the context for the one-time manager
		// initialization.
		if (!this.initialized) {
			AppboxManager.initialize(activity);
			this.initialized = true;
		}
		if (PLog.isDebugOut(activity)) {
			PLog.requestWritePermission(activity);
		}
		PLog.d("<LyfeCycleCallback> onActivityCreated: " + activity.getClass().getName() + " onCreate");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityDestroyed: " + activity.getClass().getName() + " onDestroy");
	}

	@Override
	public void onActivityPaused(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityPaused: " + activity.getClass().getName() + " onPause");
	}

	@Override
	public void onActivityResumed(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityResumed: " + activity.getClass().getName() + " onResume");
		// Only the first resume after going to background sends the foreground events and starts
		// the services. After an orientation change one resume in foreground is skipped, so the
		// recreated activity is not counted as a return to foreground.
		if (!this.skipNextResume || !this.inForeground) {
			this.skipNextResume = false;
			if (!this.inForeground) {
				EventAction.requestConditionUpdate(activity);
				this.inForeground = true;
				PLog.d("<LyfeCycleCallback> Foreground");
				AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
				AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
				AppboxUtils.startServiceWithAction(activity, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
				EventTracking.addEventTracking(activity, "_S.app.active", null);
			}
			// Updated on every counted resume, not only the first. For example, A resumed, then B
			// opened: B's resume sets the name to B, so A's later stop does not match and the app
			// stays in the foreground.
			updateCurrentActivity(activity);
		} else {
			this.skipNextResume = false; // 回転直後の1回だけ処理をスキップする
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		PLog.d("<LyfeCycleCallback> onActivitySaveInstanceState: " + activity.getClass().getName() + " onSaveInstanceState");
	}

	@Override
	public void onActivityStarted(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityStarted: " + activity.getClass().getName() + " onStart");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		PLog.d("<LyfeCycleCallback> onActivityStopped: " + activity.getClass().getName() + " onStop");
		// Stops are also ignored while a rotation skip is pending and the activity is being recreated.
		if (!this.skipNextResume || !activity.isChangingConfigurations()) {
			// A null name (no counted resume yet) or a different class leaves the state unchanged;
			// only the current activity's stop marks the background.
			if (!(this.currentActivityName == null || !this.currentActivityName.equals(activity.getClass().getName()))) {
				PLog.d("<LyfeCycleCallback> background");
				EventTracking.addEventTracking(activity, "_S.app.background", null);
				this.inForeground = false;
				EventTracking.broadcastEventSend(activity, "background");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		PLog.d("<LyfeCycleCallback> onConfigurationChanged:orientation: " + configuration.orientation);
		// Configuration changes that keep the same orientation do not arm the skip.
		if (configuration.orientation != orientation) {
			PLog.d("<LyfeCycleCallback> orientation changed:" + configuration.orientation);
			this.orientation = configuration.orientation;
			this.skipNextResume = true;
		}
	}

	/**
	 * Required by ComponentCallbacks; low memory needs no action here.
	 */
	@Override
	public void onLowMemory() {
	}

	private void updateCurrentActivity(Activity activity) {
		this.currentActivityName = activity.getClass().getName();
	}
}
