/*
 * Shows a single marketing message after the base activity supplies it to onInitialized. It sets
 * the layout, fills in the title, and shows the body either as plain text or through a web view
 * whose client opens links in another app. It also wires a back button that returns to the message
 * list and an optional button that opens the message's URL.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import jp.co.ma_go.R;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.exception.InvalidArgumentException;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxMessageViewActivity;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public class CustomAppboxMessageViewActivity extends AppboxMessageViewActivity {

    @Override
    public final void onInitialized(AppboxMessage message) {
        // A null message leaves the screen without a layout or widgets.
        if (message == null) {
            return;
        }
        // The layout must be set first, because the widget setup finds its views by ID in that
        // layout.
        setupDefaultLayout();
        setupDefaultWidgets(message);
    }

    //
    // 以下、設定済みウィジェットの変更や、表示情報の内容変更を行う場合の実装例
    //

    /**
     * デフォルトのレイアウトを設定
     */
    public final void setupDefaultLayout() {
        setContentView(R.layout.appbox_marketing_message_view_activity);
    }


    /**
     * デフォルトのWebViewの設定
     *
     * @param webView WebView
     * @param message AppBoxからのメッセージ
     */
    public final void setupDefaultWebView(final WebView webView, AppboxMessage message) {

        // Links tapped in the page go to MessageWebViewClient, which starts an ACTION_VIEW intent
        // for them and tells the WebView not to load them.
        setAppboxMessageWebViewSettings(webView, message.content).setWebViewClient(new MessageWebViewClient(this));
    }

    /**
     * デフォルトのウィジェットのセットアップ
     *
     * @param message AppboxからのMessage
     */
    public final void setupDefaultWidgets(final AppboxMessage message) {

        // Titleを設定
        ((TextView) findViewById(R.id.appbox_message_title)).setText(message.title);

        // text/plain型メッセージ表示用TextViewの表示/非表示
        final TextView messageView = (TextView) findViewById(R.id.appbox_message);
        // Starts hidden; only text/plain content or a missing or empty content type is shown as
        // plain text.
        messageView.setVisibility(View.GONE);
        if (TextUtils.equals(message.contentType, "text/plain") || TextUtils.isEmpty(message.contentType)) {
            messageView.setText(message.content);
            messageView.setVisibility(View.VISIBLE);
        }

        // text/html型メッセージ表示用WebViewの表示/非表示
        final WebView webView = (WebView) findViewById(R.id.appbox_html_message);
        // Only text/html content is passed to the web view setup.
        webView.setVisibility(View.GONE);
        if (TextUtils.equals(message.contentType, "text/html")) {
            setupDefaultWebView(webView, message);
        }

        ((ImageButton) findViewById(R.id.appbox_imgbtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                AppboxMarketingUiUtils.showAppboxList(CustomAppboxMessageViewActivity.this);
                // finish removes this screen, so going back from the list does not return to this
                // message.
                finish();
            }
        });

        Button appboxUrlButton = (Button)findViewById(R.id.appbox_open_url);
        // The URL button is made visible only when the message ID is at least 0 and the URL is not
        // empty; otherwise it keeps its layout visibility.
        if (message.id >= 0 && !TextUtils.isEmpty(message.url)) {
            appboxUrlButton.setVisibility(View.VISIBLE);
        }
        appboxUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                // An InvalidArgumentException from openUrl is swallowed, so the tap then does
                // nothing.
                try {
                    AppboxMarketingUiUtils.openUrl(CustomAppboxMessageViewActivity.this, message);
                } catch (InvalidArgumentException invalidArgumentException) {
                    // open url error
                }
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
