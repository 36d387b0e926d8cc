/*
 * Shows the privacy terms page, bundled in the app's assets, in a WebView with accept and deny
 * buttons. Each button gets a listener that holds this activity. The listener asks the SDK to set
 * the status, and its callback sets this activity's result and finishes it. setupDefaultLayout
 * needs setContentView to have run first.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import jp.co.ma_go.R;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxPrivacyControlActivity;

/**
 * カスタムのトラッキング許可画面です。<br>
 * 許可・拒否の結果をSDKに設定し、結果コードを返して終了します。
 */
public class CustomAppboxPrivacyControlActivity extends AppboxPrivacyControlActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appbox_marketing_privacy_control_activity);

        // Must follow setContentView, because the findViewById lookups in setupDefaultLayout
        // search the layout set there.
        setupDefaultLayout();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * VIEWのセットアップをします。
     */
    public final void setupDefaultLayout() {
        // 初期化
        final WebView webView = (WebView) findViewById(R.id.appbox_privacy_control_webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        final WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the bundled terms page; overview mode together with the wide
        // viewport scales the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        final String url = "file:///android_asset/privacy_terms_sample.html";
        webView.loadUrl(url);

        // ボタンの設定
        final Button acceptButton = (Button) findViewById(R.id.appbox_privacy_control_accept_button);
        final Button denyButton = (Button) findViewById(R.id.appbox_privacy_control_deny_button);
        // Both listeners keep this activity so that their callbacks can set its result and finish
        // it.
        acceptButton.setOnClickListener(new AcceptClickListener(this));
        denyButton.setOnClickListener(new DenyClickListener(this));

    }
}
