package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseMessageViewActivity;

/**
 * Message view client.
 *
 */
public final class MessageWebViewClient extends AppboxBaseMessageViewActivity.AppboxMessageWebViewClient {

    /**
     * Target activity.
     */
    public final CustomAppboxMessageViewActivity owner;


    /**
     * Constructor.
     *
     * @param activity Target activity
     */
    public MessageWebViewClient(CustomAppboxMessageViewActivity activity) {
        // The base client is an inner class of the activity.
        activity.super();
        // Kept to start the external view activity from this screen.
        this.owner = activity;
    }


    /**
     * Every link is handed to an external ACTION_VIEW activity, and returning true keeps the
     * WebView from loading it itself. The base call still runs first, but its result is not used.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            this.owner.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this link; the WebView still does not load it.
        }

        return true;
    }
}
