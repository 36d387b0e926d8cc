/*
 * Shows an in-app message in a full-screen WebView that is built in code rather than taken from a
 * layout resource. The layout is built only in onNewIntent, not in onCreate, and the WebView is
 * then configured by the base class through setInappMessageWebViewSettings; tap actions are
 * ignored.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseInappMessageViewActivity;

/**
 * InAppメッセージ用アクティビティ
 */
public class AppboxInappMessageViewActivity extends AppboxBaseInappMessageViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onNewIntentハンドラ
     *
     * @param intent インテント
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Each new intent rebuilds the whole screen, so a second delivery replaces the earlier
        // layout and WebView.
        super.onNewIntent(intent);
        // レイアウトをセットアップ
        setupInappLayout();
    }

    /* (非 Javadoc)
     * @see jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseInappMessageViewActivity#onInappMessageTapAction(java.lang.String)
     */
    @Override
    public void onInappMessageTapAction(String userInfo) {
    }

    /**
     * レイアウトのセットアップ
     */
    private void setupInappLayout() {
        // The vertical LinearLayout becomes the content view before the WebView is added, and the
        // WebView fills it in both directions.
        LinearLayout layout = new LinearLayout(AppboxInappMessageViewActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        final WebView webView = new WebView(AppboxInappMessageViewActivity.this);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // インアップメッセージのWebViewの設定
        setInappMessageWebViewSettings(webView);
    }
}
