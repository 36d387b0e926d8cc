/*
 * WebView for tutorial pages that stops its parent from taking over a drag once the finger moves.
 */
package jp.quavalor.appbox.startup.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class AppboxStartupTutorialWebView extends WebView {

    public AppboxStartupTutorialWebView(Context context) {
        super(context);
    }

    public AppboxStartupTutorialWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppboxStartupTutorialWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppboxStartupTutorialWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Each move asks every ancestor not to intercept, so a scrolling container above
            // cannot claim the gesture while the page is being dragged.
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Lifting the finger removes the block, so the parent handles later gestures normally.
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;

        }
        // Always delegates, so the WebView itself still receives every event.
        return super.dispatchTouchEvent(event);
    }
}
