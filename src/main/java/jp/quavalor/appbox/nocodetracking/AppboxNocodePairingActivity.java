/*
 * Handles an incoming link that carries an access key. It starts an asynchronous token request
 * with that key, opens the app's own launch activity, and finishes at once. The two callbacks only
 * print a fixed status line to standard output.
 */
package jp.quavalor.appbox.nocodetracking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.nocodetracking.sdk.AppboxNoCodeTrackingClient;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxGenerateTokenResponse;

public final class AppboxNocodePairingActivity extends Activity implements AppboxAsyncCallback<AppboxGenerateTokenResponse> {
    private final String PARAM_ACCESS_KEY = "access_key";

    @Override // jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
    public void onComplete(AppboxGenerateTokenResponse appboxGenerateTokenResponse) {
        System.out.println("ペアリングを開始しました。");
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        // Stays null when there is no intent, no data URI or no access_key query parameter, and
        // null is passed on to the token request as is.
        String accessKey = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                accessKey = data.getQueryParameter(this.PARAM_ACCESS_KEY);
            }
        }
        // The application context is used because this activity finishes right after this call;
        // the result comes back later through onComplete or onError on this object.
        AppboxNoCodeTrackingClient.generateToken(getApplicationContext(), accessKey, this);
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(launchIntentForPackage);
        finish();
    }

    @Override // jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
    public void onError(AppboxError appboxError) {
        System.out.println("ペアリングに失敗しました。");
    }
}
