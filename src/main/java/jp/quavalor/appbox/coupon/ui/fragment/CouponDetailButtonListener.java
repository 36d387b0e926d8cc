package jp.quavalor.appbox.coupon.ui.fragment;

import android.view.View;

/**
 * Click handler whose target depends on action. A value of 0 selects the error close, and every
 * other value falls back to the normal close.
 */
public final class CouponDetailButtonListener implements View.OnClickListener {
    public final int action;
    public final AppboxCouponDetailFragment appboxCouponDetailFragment;

    public CouponDetailButtonListener(AppboxCouponDetailFragment appboxCouponDetailFragment, int i) {
        this.action = i;
        this.appboxCouponDetailFragment = appboxCouponDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppboxCouponDetailFragment.onErrorCloseClick(this.appboxCouponDetailFragment, view);
                return;
            default:
                AppboxCouponDetailFragment.onCloseClick(this.appboxCouponDetailFragment, view);
                return;
        }
    }
}
