package jp.quavalor.appbox.coupon.ui.fragment;

import android.view.View;

/**
 * Click handler for the detail screen's close buttons. Every action value finishes the host
 * activity, as the detail fragment's own close buttons do.
 */
public final class CouponDetailActionListener implements View.OnClickListener {
    public final int action;
    public final AppboxCouponDetailFragment appboxCouponDetailFragment;

    public CouponDetailActionListener(AppboxCouponDetailFragment appboxCouponDetailFragment, int action) {
        this.action = action;
        this.appboxCouponDetailFragment = appboxCouponDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                if (this.appboxCouponDetailFragment.getActivity() != null) this.appboxCouponDetailFragment.getActivity().finish();
                return;
            default:
                if (this.appboxCouponDetailFragment.getActivity() != null) this.appboxCouponDetailFragment.getActivity().finish();
                return;
        }
    }
}
