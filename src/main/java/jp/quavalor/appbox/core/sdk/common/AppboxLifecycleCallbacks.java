/*
 * Hooks one shared listener into the Application's activity and component callbacks and, each time
 * an activity resumes, asks the server for a user ID when none is stored yet. The resume path
 * needs privacy control not to be denied and a temporary ID to be present. It then reads the saved
 * user ID and, if that is null or empty, sends a UsersIdPreRegisterApiRequest whose outcome goes
 * to UserIdRegisterCallback. The other lifecycle and component events do nothing.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import jp.quavalor.appbox.core.sdk.manager.UserIdRegisterCallback;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.core.sdk.net.UsersIdPreRegisterApiRequest;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;

import org.json.JSONException;

/**
 * AndroidのActivityとそれ以外のイベントのコールバックをまとめたクラス
 *
 * onActivityResumed時に最新のUser IDの取得を試みる
 */

public final class AppboxLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ComponentCallbacks{

    /**
     * The instance of {@link AppboxLifecycleCallbacks}.
     * Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)
     */
    public static AppboxLifecycleCallbacks instance;

    // Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)
    public static void register(Application application) {

        // Unregistering before registering means repeated calls leave the same instance registered
        // once, so each event reaches it only once.
        if(instance == null) {
            instance = new AppboxLifecycleCallbacks();
        }
        application.unregisterActivityLifecycleCallbacks(instance);
        if(instance == null) {
            instance = new AppboxLifecycleCallbacks();
        }
        application.unregisterComponentCallbacks(instance);

        if(instance == null) {
            instance = new AppboxLifecycleCallbacks();
        }
        application.registerActivityLifecycleCallbacks(instance);
        if(instance == null) {
            instance = new AppboxLifecycleCallbacks();
        }
        application.registerComponentCallbacks(instance);
    }

    // ---------------------------------------------------- ActivityLifecycleCallbacks
    @Override
    public final void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        // getUserTempId already returns null when privacy control is denied, so passing this check
        // means a temp ID exists and privacy control allows it.
        if (!AppboxMarketing.checkPrivacyControlDenied(activity) && AppboxPrefsHelper.getUserTempId(activity) != null) {
            boolean denied = AppboxMarketing.checkPrivacyControlDenied(activity);
            String userId = null;
            if (!denied) {
                SharedPreferences prefs = activity.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
                try {
                    // A read failure leaves userId null, which is treated as missing and leads to
                    // registration.
                    userId = prefs.getString("appbox_user_id", null);
                } catch (Exception ignored) {
                }
            }
            // TextUtils.isEmpty treats null and an empty string alike, so a stored empty ID also
            // sends the request, and it is sent again on every resume until an ID is saved.
            if (TextUtils.isEmpty(userId)) {
                try {
                    AppboxClient.execute(new UsersIdPreRegisterApiRequest(activity),new UserIdRegisterCallback(activity));
                } catch (JSONException ignored) {

                }
            }
        }
    }

    // ---------------------------------------------------- ComponentCallbacks
    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        int orientation = newConfig.orientation;
    }

}
