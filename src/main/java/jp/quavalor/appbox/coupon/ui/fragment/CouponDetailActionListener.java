package jp.quavalor.appbox.coupon.ui.fragment;

import android.view.View;

/**
 * Click handler whose target depends on action. A value of 0 selects the back-pressed handler, and
 * every other value selects dismiss.
 */
public final class CouponDetailActionListener implements View.OnClickListener {
    public final int action;
    public final AppboxCouponDetailFragment appboxCouponDetailFragment;

    public CouponDetailActionListener(AppboxCouponDetailFragment appboxCouponDetailFragment, int i) {
        this.action = i;
        this.appboxCouponDetailFragment = appboxCouponDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppboxCouponDetailFragment.onBackPressedClick(this.appboxCouponDetailFragment, view);
                return;
            default:
                AppboxCouponDetailFragment.onDismissClick(this.appboxCouponDetailFragment, view);
                return;
        }
    }
}
