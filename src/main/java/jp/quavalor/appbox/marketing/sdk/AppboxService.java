/*
 * Handles each started intent one at a time on the IntentService worker thread and passes it, with
 * this class, to AppboxServiceManager, which acts on the intent's action. Extras are written to
 * the verbose log only when SDK debugging is on.
 */
package jp.quavalor.appbox.marketing.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxServiceManager;

/**
 * IntentServiceはサービスからの各種リクエストを実行する間だけ存在する
 */
public final class AppboxService extends IntentService {

    public AppboxService() {
        super("appbox");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // With no action there is nothing to dispatch, so such intents are ignored.
        if (intent == null || intent.getAction() == null) return;

        PLog.d("[AppboxService] onHandleIntent()");
        PLog.i("[AppboxService] Intent: " + intent.getAction());
        if (PLog.isDebugSdk() && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                PLog.v(key + ": " + intent.getExtras().get(key));
            }
        }
        AppboxServiceManager.handleAction(this, AppboxService.class, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;// このサービスはバインドを許可しない
    }

}
