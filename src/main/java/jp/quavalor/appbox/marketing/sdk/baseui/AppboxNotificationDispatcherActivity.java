/*
 * Acts as an invisible hop for notification taps: it reads a target Intent from the "activity"
 * extra and a "payload" Intent, then finishes. Nothing happens while privacy consent is pending or
 * either extra is missing or not an Intent. The target must resolve to an activity in this
 * package; it is pinned to that component, stripped of URI grant flags and launched only when
 * CallbackDispatcher.dispatchInfoTapAction returns true. A "_S.push.open" event is recorded even
 * when that launch is skipped.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

public class AppboxNotificationDispatcherActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dispatchNotification();
        // Finishes after every outcome, so this activity never stays on screen.
        finish();
    }

    private void dispatchNotification() {
        PLog.d("<NOTIFY> NotificationDispatcher.");

        // 同意が必要な場合はログだけ残して終了する。
        if (PrefsStore.needsPrivacyConsent(this)) {
            PLog.FileLogger.writePrivacyControlLog(this, "AppboxNotificationDispatcher NotificationDispatcher");
            return;
        }

        // instanceof is false for null, so this also catches a missing extra.
        if (!(getIntent().getParcelableExtra("activity") instanceof Intent)) {
            PLog.e("<NOTIFY> Activity intent is null or not an instance of Intent");
            return;
        }

        if (!(getIntent().getParcelableExtra("payload") instanceof Intent)) {
            PLog.e("<NOTIFY> Payload intent is null or not an instance of Intent.");
            return;
        }
        Intent delegateActivity = getIntent().getParcelableExtra("activity");

        ComponentName target = delegateActivity.resolveActivity(getPackageManager());
        // resolveActivity gives null when nothing handles the Intent, and a component from another
        // package is refused.
        if (target == null || !getPackageName().equals(target.getPackageName())) {
            PLog.e("<NOTIFY> Activity intent does not target this application.");
            return;
        }
        // Pinning the resolved component keeps the launch on that exact activity, and clearing the
        // grant flags stops the forwarded Intent from passing on URI permissions.
        delegateActivity.setComponent(target);
        delegateActivity.setFlags(delegateActivity.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

        Intent payload = getIntent().getParcelableExtra("payload");
        if (CallbackDispatcher.dispatchInfoTapAction(this, delegateActivity, payload)) {
            delegateActivity.setFlags(delegateActivity.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(delegateActivity);
        }

        //イベントトラッキング
        ArrayList<AppboxEventItem> notifyItems = new ArrayList<AppboxEventItem>();
        String patternId = delegateActivity.getStringExtra("pattern_id");

        notifyItems.add(new AppboxEventItem("messageId", delegateActivity.getStringExtra("id")));
        notifyItems.add(new AppboxEventItem("src", "notification"));
        if (patternId != null) {
            notifyItems.add(new AppboxEventItem("patternId", patternId));
        }

        EventTracking.addEventTracking(this, "_S.push.open", EventTracking.buildEventValues(notifyItems));
    }
}
