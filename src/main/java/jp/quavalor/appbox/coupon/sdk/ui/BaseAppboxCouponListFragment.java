/*
 * Empty Fragment subclass that adds nothing to the androidx Fragment it extends.
 */
package jp.quavalor.appbox.coupon.sdk.ui;

import androidx.fragment.app.Fragment;

public class BaseAppboxCouponListFragment extends Fragment {
}
