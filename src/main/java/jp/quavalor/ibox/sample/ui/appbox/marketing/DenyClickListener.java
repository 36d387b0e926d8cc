/*
 * Handles a tap on the deny button: the tap goes to EventAction, then the SDK is asked to set the
 * privacy status to Denied. A DenyCallback closes the screen when the SDK answers.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.view.View;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * 拒否ボタン押下時のリスナーです。
 */
public final class DenyClickListener implements View.OnClickListener {
    /** 結果を返すActivityです。 */
    public final CustomAppboxPrivacyControlActivity activity;

    /**
     * DenyClickListener を生成します。
     * @param activity 結果を返すActivity
     */
    public DenyClickListener(final CustomAppboxPrivacyControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{v});
        // The activity serves as the request's context, and the callback later finishes that same
        // activity through this listener.
        AppboxMarketing.setPrivacyControlStatus(activity, AppboxPrivacyControlStatus.Denied, new DenyCallback(this));
    }
}
