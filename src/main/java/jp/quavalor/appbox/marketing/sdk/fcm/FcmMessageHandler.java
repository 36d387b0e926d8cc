/*
 * Filters an incoming push data payload and forwards it as Intent extras to
 * AppboxMessagingManager.handleMessage. The checks run in a fixed order. While privacy consent is
 * pending, a privacy log entry is written and nothing else happens. If the push metadata flag is
 * off, the payload is dropped with a warning. A null or empty map, or a push_provider value other
 * than "appbox", is only logged.
 */
package jp.quavalor.appbox.marketing.sdk.fcm;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxMessagingManager;

public final class FcmMessageHandler {

    public static void handleFcmMessage(Context context, Map<String, String> dataMap) {
        PLog.i("<FCMHandler> fcmMessageHandler(): Received!!");

        // PVC (対応ケース：同意無しでメッセージを受け取った場合)
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "FCMHandler fcmMessageHandler");
            return;
        }

        if (!MetaDataReader.usesPush(context)) {
            PLog.w("<FCMHandler> fcmMessageHandler(): appbox PUSH Notification is unused."
                    + " Check the AndroidManifest.xml (APPBOX_USES_PUSH = false)");
            return;
        }

        // A null map and an empty map take the same branch and are only logged.
        if (dataMap != null && !dataMap.isEmpty()) {
            String provider = dataMap.get("push_provider");
            // PUSHプロバイダーがappboxであるか
            if (provider != null && provider.equals("appbox")) {
                // Every payload entry, push_provider included, becomes a String extra, so the
                // handler reads the payload's own keys unchanged.
                Intent intent = new Intent();
                for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                AppboxMessagingManager.handleMessage(context, intent);
            } else {
                PLog.w("<AppboxMessagingService> fcmMessageHandler(): FCM payload not appbox.");
            }
        } else {
            PLog.w("<AppboxMessagingService> fcmMessageHandler(): FCM payload size 0.");
        }
    }
}
