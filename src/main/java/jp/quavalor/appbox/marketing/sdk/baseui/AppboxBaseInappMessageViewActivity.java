/*
 * Shows an in-app message whose HTML comes from the launching intent's inapp_html extra in a
 * transparent WebView, and turns link taps into tracked events and actions. A tapped URL goes to
 * AppboxInappMessageWebViewClient, which calls handleInappUri to record events and pull out the
 * url parameter. It then opens the settings screen for host setting, or passes that url to
 * onInappMessageTapAction for host action. The client that setInappMessageWebViewSettings installs
 * runs this logic and then finishes the activity, so any tap closes the message. Each event also
 * carries the condition_id, message_id and delivery_id extras of the intent.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxUiManager;

public class AppboxBaseInappMessageViewActivity extends AppboxActivity {

    /**
     * Returns null for any scheme other than inapp-message; otherwise it records events and
     * returns the url query value, or "" when there is none.
     */
    private String handleInappUri(Uri uri) {
        String url = "";
        if (!"inapp-message".equals(uri.getScheme())) {
            return null;
        }

        String button_id = "";
        List<String> event_names = new ArrayList<>();
        ArrayList<AppboxEventItem> event_values = new ArrayList<>();
        // Sorts each query key: event_name, url and button_id are control keys, and every other
        // key becomes an event parameter.
        for (String key : uri.getQueryParameterNames()) {
            String val = uri.getQueryParameter(key);
            if ("event_name".equals(key)) {
                if (val != null) {
                    // With limit 0, trailing empty parts are dropped, so "a,b," yields the two
                    // events a and b.
                    Collections.addAll(event_names, val.split(",", 0));
                }
            } else if ("url".equals(key)) {
                url = val;
            } else if ("button_id".equals(key)) {
                button_id = val;
            } else {
                event_values.add(new AppboxEventItem(key, val));
            }
        }

        // イベントを実行する
        Intent it = this.getIntent();
        String condition_id = it.getStringExtra("condition_id");
        String message_id = it.getStringExtra("message_id");
        String delivery_id = it.getStringExtra("delivery_id");

        // The three intent extras are appended after the query items, so every event from one tap
        // shares them.
        event_values.add(new AppboxEventItem("condition_id", condition_id));
        event_values.add(new AppboxEventItem("message_id", message_id));
        event_values.add(new AppboxEventItem("delivery_id", delivery_id));

        // Builds the parameter string once and reuses it for the click event and for each named
        // event.
        String parameters = EventTracking.buildEventValues(event_values);

        // リンクタップイベント
        String eventName = String.format("_inapp.button_%s.click", button_id);
        EventTracking.addEventTracking(getApplicationContext(), eventName, parameters);
        // event_name で指定されたイベント
        for (String event : event_names) {
            EventTracking.addEventTracking(getApplicationContext(), event, parameters);
        }
        return url;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Sends the launching intent through onNewIntent, the same path that later intents take.
        onNewIntent(intent);
    }

    public WebView setInappMessageWebViewSettings(WebView inappWebView) {
        inappWebView.setVisibility(WebView.VISIBLE);
        inappWebView.setBackgroundColor(Color.TRANSPARENT);
        inappWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);    // スクロールバーをコンテンツ内に重ねて表示する
        // webviewの設定
        Intent intent = getIntent();
        String inappHtml = intent.getStringExtra("inapp_html");
        // A null base URL means relative links in the HTML have no origin to resolve against.
        inappWebView.loadDataWithBaseURL(null, inappHtml, "text/html", "UTF-8", null);
        WebSettings webSettings = inappWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        inappWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(s, callback);
                // Denies geolocation to the page and does not retain the decision, so the page is
                // asked again on its next request.
                callback.invoke(s, false, false);
            }
        });
        // Runs the base handling (events, settings or action) first, then finishes the activity
        // and returns true so the WebView itself never navigates.
        inappWebView.setWebViewClient(new AppboxInappMessageWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                finish();
                return true;
            }
        });
        return inappWebView;
    }

    /**
     * Maps a tapped URL's host to an action after handleInappUri has recorded the events; host
     * close adds nothing beyond those events.
     */
    public class AppboxInappMessageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            Uri uri = Uri.parse(url);
            // link is null for schemes other than inapp-message, and in that case no events are
            // recorded.
            String link = handleInappUri(uri);
            if (!"close".equals(uri.getHost())) {
                if ("setting".equals(uri.getHost())) {
                    AppboxUiManager.openSettings(AppboxBaseInappMessageViewActivity.this);
                } else if ("action".equals(uri.getHost())) {
                    AppboxBaseInappMessageViewActivity.this.onInappMessageTapAction(link);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Receives the url query value from an action link, "" when the link has none; subclasses
     * override it to act on the tap.
     */
    public void onInappMessageTapAction(String link) {
        // override if you need
    }

}
