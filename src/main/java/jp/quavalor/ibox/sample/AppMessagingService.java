package jp.quavalor.ibox.sample;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;

/**
 * Hands the app's pushes and new registration tokens to the marketing SDK.
 */
public final class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppboxMarketing.fcmMessageHandler(getApplicationContext(), message.getData());
    }

    @Override
    public void onNewToken(String token) {
        AppboxMarketing.setToken(getApplicationContext(), token);
    }
}
