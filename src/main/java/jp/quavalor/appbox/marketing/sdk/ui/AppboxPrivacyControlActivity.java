/*
 * Asks the user to accept or deny privacy terms, which are shown in a WebView loaded from a
 * bundled asset page. Either button stores the matching status through
 * AppboxMarketing.setPrivacyControlStatus. When the async callback answers, the activity sets its
 * result and finishes. The result is RESULT_OK only when the call completes with true, and
 * RESULT_CANCELED when it completes with false or reports an error.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;
import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

// 個人情報の同意を取得するアクティビティ
public class AppboxPrivacyControlActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.appbox_marketing_privacy_control_activity);

        setupDefaultLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void setupDefaultLayout() {
        WebView privacyTerms = findViewById(R.id.appbox_privacy_control_webview);
        // Overlay scrollbars draw inside the content area, so they take no layout width from the
        // page.
        privacyTerms.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = privacyTerms.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Overview mode combined with a wide viewport makes the page zoom out to fit the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Loads the terms page from the app's assets folder, not from the network.
        privacyTerms.loadUrl("file:///android_asset/privacy_terms_sample.html");

        Button accept = findViewById(R.id.appbox_privacy_control_accept_button);
        Button deny = findViewById(R.id.appbox_privacy_control_deny_button);

        accept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                AppboxMarketing.setPrivacyControlStatus(AppboxPrivacyControlActivity.this, AppboxPrivacyControlStatus.Accepted, new AppboxAsyncCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        // The result reflects whether storing the status succeeded, not which
                        // button was pressed.
                        setResult(result ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                    @Override
                    public void onError(AppboxError error) {
                        // An error gives the same RESULT_CANCELED as a false result, so the caller
                        // cannot tell the two apart.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
        deny.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                // Deny follows the same flow, so RESULT_OK here means the denial was stored.
                AppboxMarketing.setPrivacyControlStatus(AppboxPrivacyControlActivity.this, AppboxPrivacyControlStatus.Denied, new AppboxAsyncCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        setResult(result ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                    @Override
                    public void onError(AppboxError error) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
    }
}
