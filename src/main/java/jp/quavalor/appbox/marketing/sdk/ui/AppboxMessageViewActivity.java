/*
 * Shows one message once the base class has loaded it: the title, then the body either as plain
 * text or as HTML in a WebView, chosen by contentType. It also sets up a back button that returns
 * to the list and a button that opens the message's link. Links tapped inside HTML content are
 * handed to other apps through ACTION_VIEW.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseMessageViewActivity;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.exception.InvalidArgumentException;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * メッセージ表示用のアクティビティ
 */
public class AppboxMessageViewActivity extends AppboxBaseMessageViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onInitialized(AppboxMessage message) {

        // 引数チェック
        if (message == null) {
            // With a null message no content view is set at all.
            return;
        }

        // レイアウトをセットアップ
        setupDefaultLayout();

        // ウィジェットをセットアップ
        setupDefaultWidgets(message);
    }

    /**
     * デフォルトのレイアウトのセットアップ
     */
    private void setupDefaultLayout() {
        setContentView(R.layout.appbox_marketing_message_view_activity);
    }

    /**
     * デフォルトのウィジェットのセットアップ
     *
     * @param message メッセージ情報
     */
    private void setupDefaultWidgets(final AppboxMessage message) {
        // タイトル
        ((TextView)findViewById(R.id.appbox_message_title)).setText(message.title);

        // メッセージ本文
        TextView textView = findViewById(R.id.appbox_message);
        // Both body views start hidden and at most one is shown: the text view for "text/plain" or
        // an empty or null type, the WebView for "text/html". Any other type shows neither.
        textView.setVisibility(View.GONE);
        // Content_typeが直接くるパターンか、nullで返ってくるパターンがあるので両方対応できるようにする
        if (TextUtils.equals(message.contentType, "text/plain") || TextUtils.isEmpty(message.contentType)) {
            textView.setText(message.content);
            textView.setVisibility(View.VISIBLE);
        }

        // HTML
        WebView webView = findViewById(R.id.appbox_html_message);
        webView.setVisibility(View.GONE);
        if (TextUtils.equals(message.contentType, "text/html")) {
            setupDefaultWebView(webView, message);
        }

        // バックボタン
        ImageButton closeButton = findViewById(R.id.appbox_imgbtn_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                // The list is opened and this screen finished, so this screen does not stay on the
                // back stack.
                AppboxMarketingUiUtils.showAppboxList(AppboxMessageViewActivity.this);
                finish();
            }
        });

        // リンクを開くボタン
        Button openButton = findViewById(R.id.appbox_open_url);
        // The button is made visible only when the id is non-negative and the url is non-empty.
        // Otherwise it keeps the visibility set in the layout, although its listener is still
        // attached.
        if (message.id >= 0 && !TextUtils.isEmpty(message.url)) {
            openButton.setVisibility(View.VISIBLE);
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                try {
                    // An InvalidArgumentException from openUrl is ignored, so the tap then does
                    // nothing.
                    AppboxMarketingUiUtils.openUrl(AppboxMessageViewActivity.this, message);
                } catch (InvalidArgumentException e) {
                    // 握り潰し
                }
            }
        });
    }

    /**
     * WebViewのセットアップ
     *
     * @param webView  WebView
     * @param message  AppboxMessage
     */
    private void setupDefaultWebView(WebView webView, final AppboxMessage message) {
        // The base helper applies the settings and content and returns the WebView, which then
        // gets a client that sends link taps to other apps.
        setAppboxMessageWebViewSettings(webView, message.content)
                .setWebViewClient(new AppboxBaseMessageViewActivity.AppboxMessageWebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(
                            final WebView view, String url) {
                        // The base hook runs first, then the URL is opened externally. Returning
                        // true keeps the WebView from navigating to the URL itself.
                        super.shouldOverrideUrlLoading(view, url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            // With no app able to handle the URL, the exception is caught and the
                            // tap does nothing.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // 対応するアプリがない場合は何もしない
                        }
                        return true;
                    }
                });
    }
}
