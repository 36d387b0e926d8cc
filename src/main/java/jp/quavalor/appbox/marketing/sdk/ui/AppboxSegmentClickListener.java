/*
 * Routes a click to the segment activity: action type 0 calls its send handler, and every other
 * value calls its back handler.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.view.View;

public final class AppboxSegmentClickListener implements View.OnClickListener
{
    public final int actionType;
    public final AppboxSegmentActivity activity;
    public AppboxSegmentClickListener(AppboxSegmentActivity activity, int actionType)
    {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Any action type other than 0, such as 1 or -1, falls to the back handler.
        switch (actionType)
        {
        case 0:
            activity.onSendClicked(view);
            return;
        default:
            activity.onBackClicked(view);
            break;
        }
    }
}
