/*
 * Handles a tap on the accept button of the privacy screen. It asks the SDK to set the privacy
 * control status to Accepted and hands over an AcceptCallback, which closes the screen once the
 * SDK answers.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.view.View;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * 許可ボタン押下時のリスナーです。
 */
public final class AcceptClickListener implements View.OnClickListener {
    /** 結果を返すActivityです。 */
    public final CustomAppboxPrivacyControlActivity activity;

    /**
     * AcceptClickListener を生成します。
     * @param activity 結果を返すActivity
     */
    public AcceptClickListener(final CustomAppboxPrivacyControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The tap is passed to EventAction, under the listener's method signature and with the
        // view, before the status request is made.
        EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});

        // トラッキングを有効化します。
        AppboxMarketing.setPrivacyControlStatus(activity, AppboxPrivacyControlStatus.Accepted, new AcceptCallback(this));

    }
}
