/*
 * Base for the message detail screen. initialize reads the message id and pattern id from the
 * intent, clears the matching notification and loads the message from local storage. If the
 * message is not stored and messages have never been received, it shows a waiting dialog, fetches
 * the list in the background and tries the load again. A successful load copies the message fields
 * into the intent extras, marks the message read and calls onInitialized. Appear, disappear and
 * link-open events carry the message id, and the pattern id when it is set.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMessageProvider;
import jp.quavalor.appbox.marketing.sdk.common.DialogFactory;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.manager.MessageManager;

public class AppboxBaseMessageViewActivity extends AppboxActivity {

    /**
     * Static so a recreated instance can tell in onResume that the previous pause was a
     * configuration change, and skip the appear event.
     */
    private static int changingConfigs;

    /**
     * Stays -1 when the id extra is missing or not numeric.
     */
    private long messageId = -1;
    private long patternId = 0;
    /**
     * True only while the background fetch runs; onResume checks it so the waiting dialog is not
     * dismissed too early.
     */
    private boolean isFetching = false;

    /* Activity lifecycle */

    public void initialize() {
        Intent intent = getIntent();

        if (intent.getStringExtra("id") != null) {
            try {
                // A non-numeric id is logged and messageId stays -1, so the load that follows
                // finds no message.
                messageId = Long. parseLong(intent.getStringExtra("id"));
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }
        if (intent.getStringExtra("pattern_id") != null) {
            // Unlike id, this parse has no catch, so a non-numeric pattern_id throws out of
            // initialize.
            patternId = Long.parseLong(intent.getStringExtra("pattern_id"));
        }

        // 詳細画面の場合noticationのidを削除する。
        AppboxMarketingUiUtils.clearNotification(this, messageId);

        // A locally stored message is shown right away and no network fetch is made.
        if (loadMessage()) {
            return;
        }
        // The fetch runs only if messages have never been received. Otherwise a missing message
        // goes straight to dialog 4.
        if (!PrefsStore.isMessagesReceived(this)) {
            // The dialog is registered through setDialog so that dismissDialog can close it when
            // the fetch completes.
            setDialog(DialogFactory.createDialog(this, 0));
            isFetching = true;
            new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
                @Override
                public String doInBackground() {
                    // Returns the marker "is_success" when fetchInfoList returns non-null, and ""
                    // otherwise; onPostExecute checks that marker.
                    if (MessageManager.fetchInfoList(AppboxBaseMessageViewActivity.this, "detailBaseUi") != null) {
                        return "is_success";
                    } else {
                        return "";
                    }
                }

                @Override
                public void onPostExecute(final String result) {
                    AppboxCoreUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isFetching = false;
                            dismissDialog();
                            // After a successful fetch the load is tried once more: if the message
                            // is still missing, dialog 4 is shown, and a failed fetch shows dialog
                            // 3.
                            if ("is_success".equals(result)) {
                                if (loadMessage()) {
                                    return;
                                }
                                DialogFactory.createDialog(AppboxBaseMessageViewActivity.this, 4);
                            } else {
                                DialogFactory.createDialog(AppboxBaseMessageViewActivity.this, 3);
                            }
                        }
                    });
                }
            }).execute(true);
        } else {
            DialogFactory.createDialog(this, 4);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything runs from onCreate, so onInitialized may be called before the activity is
        // resumed.
        initialize();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onPause() {
        super.onPause();

        // A nonzero value means the pause is part of a configuration change, so the disappear
        // event is skipped.
        changingConfigs = getChangingConfigurations();
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            List<AppboxEventItem> eventValues = buildEventItems();
            EventTracking.addEventTracking(this, "_S.detail.disappear", EventTracking.buildEventValues(eventValues));
        }
    }

    public void onResume() {
        super.onResume();
        // Closes any leftover dialog when the screen comes back, unless the fetch still owns the
        // waiting dialog.
        if (!isFetching) {
            dismissDialog();
        }
        // 回転や言語変更などのコンフィグチェンジ以外の場合のみイベントを送信する
        if (changingConfigs == 0) {
            List<AppboxEventItem> eventValues = buildEventItems();
            EventTracking.addEventTracking(this, "_S.detail.appear", EventTracking.buildEventValues(eventValues));
        }
    }

    /* Capacity methods */

    public void onInitialized(AppboxMessage message) {
        // override if you need
    }

    /**
     * WebView の設定を行うメソッドです。
     *
     * @param webView {@link WebView} のオブジェクト
     * @param html    表示するHTML
     * @return 設定済みの {@link WebView} オブジェクト
     */
    public WebView setAppboxMessageWebViewSettings(WebView webView, String html) {

        webView.setVisibility(WebView.VISIBLE);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);    // スクロールバーをコンテンツ内に重ねて表示する
        // webviewの設定
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(s, callback);
                // Denies every geolocation request without retaining the decision. No
                // WebViewClient is set here; subclasses attach AppboxMessageWebViewClient
                // themselves to track link taps.
                callback.invoke(s, false, false);
            }
        });
        return webView;
    }

    /* inner methods */

    private boolean loadMessage() {
        AppboxMessage message = AppboxMarketingUtils.getAppboxMessage(this, messageId);
        if (message == null) {
            return false;
        }
        // A positive pattern id stored with the message replaces the one from the intent, while 0
        // or less keeps the intent's value.
        if (message.patternId > 0) {
            patternId = message.patternId;
        }
        // The extras are written before onInitialized so that subclasses can read title,
        // content-type, content, url and time through getIntent() there.
        putMessageExtras(message);
        // Sets the read flag to 1, which the list adapter then shows with read colors.
        AppboxMessageProvider.updateReadFlag(this, String.valueOf(message.id), 1);
        onInitialized(message);
        return true;
    }

    private void putMessageExtras(AppboxMessage message) {
        Intent intent = getIntent();
        intent.putExtra("title", message.title);
        intent.putExtra("content-type", message.contentType);
        intent.putExtra("content", message.content);
        intent.putExtra("url", message.url);
        intent.putExtra("time", message.sentTime);
    }

    private List<AppboxEventItem> buildEventItems() {
        List<AppboxEventItem> eventValues = new ArrayList<>();
        // Example: messageId 12 with patternId 0 gives only messageId=12; with patternId 5 it also
        // adds patternId=5.
        eventValues.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        if (patternId != 0) {
            eventValues.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        return eventValues;
    }

    /* inner class */

    public class AppboxMessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A fresh list is built on each call, so adding src and url here does not change the
            // lists built for other events.
            List<AppboxEventItem> eventValues = buildEventItems();
            eventValues.add(new AppboxEventItem("src", "link"));
            eventValues.add(new AppboxEventItem("url", url));
            EventTracking.addEventTracking(AppboxBaseMessageViewActivity.this, "_S.detail.openUrl", EventTracking.buildEventValues(eventValues));
            // After logging, the decision is left to the base WebViewClient.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
