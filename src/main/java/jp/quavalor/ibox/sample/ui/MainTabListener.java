/*
 * Switches the main screen's content when a bottom tab is chosen. Selecting or reselecting a tab
 * runs selectTab, which maps the tab's position to a MainActivity.MainTab constant by ordinal,
 * builds the fragment for that tab and hands it to MainActivity.addFragment. The activity's
 * couponUuid is shared state: the coupon tab reads it once and then clears it.
 */
package jp.quavalor.ibox.sample.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.coupon.detail.CouponListFragment;

import java.util.NoSuchElementException;

import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

import app.telnefen.TelretorFragment;

/**
 * Tab select listener of bottom tabs.
 *
 */
public final class MainTabListener implements TabLayout.OnTabSelectedListener {

    /**
     * Main activity.
     */
    public final MainActivity activity;

    /**
     * Constructor.
     *
     * @param activity  Target activity
     */
    public MainTabListener(MainActivity activity) {
        // The listener keeps this activity so it can read and clear couponUuid and pass it to
        // addFragment.
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Passes the callback signature and the tab to EventAction before any handling, so each
        // selection is recorded even if no fragment follows.
        EventAction.setAction("com.google.android.material.tabs.TabLayout$OnTabSelectedListener#onTabSelected", new Object[] { tab });

        // onTabUnselected does nothing, so the fragment only changes when the newly selected tab
        // is handled here.
        this.selectTab(tab);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // No action.
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // Reselecting runs the same path, so the tab's fragment is built again and any pending
        // coupon ID is consumed.
        this.selectTab(tab);
    }

    /**
     * Returns without change when the tab is null or its position has no matching MainTab;
     * otherwise it builds one fresh fragment per call.
     */
    public final void selectTab(TabLayout.Tab tab) {
        MainActivity.MainTab selectTab;
        try {
            // Try to get the tab whose ordinal matches the selected position.
            MainActivity.MainTab found = null;
            // Matching is by declaration order: position 1 selects the second MainTab constant, so
            // tab order and enum order must stay aligned.
            for (MainActivity.MainTab entry : MainActivity.MainTab.values()) {
                // A null tab never matches, so it falls through to the exception below.
                if (tab != null && tab.getPosition() == entry.ordinal()) {
                    found = entry;
                    break;
                }
            }
            if (found == null) {
                // The exception is caught just below and turned into a null selection, so an
                // unmatched position shows nothing new.
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
            selectTab = found;
        } catch (Throwable throwable) {
            // Error.
            selectTab = null;
        }

        if (selectTab != null) {
            Fragment fragment;

            switch (selectTab) {
                case HOME: {
                    // Create a home fragment.
                    fragment = TelretorFragment.Companion.newInstance("home", null);
                    break;
                }

                case COUPON: {
                    // Create a coupon fragment.
                    fragment = new CouponListFragment();

                    // The coupon ID is used once: it goes into the fragment's arguments and is
                    // then set to null, so a later coupon tab opens the plain list.
                    if (this.activity.couponUuid != null) {
                        // Add a coupon ID parameter
                        Bundle bundle = new Bundle();
                        bundle.putString("APPBOX_COUPON_ID", this.activity.couponUuid);

                        fragment.setArguments(bundle);

                        this.activity.couponUuid = null;
                    }
                    break;
                }

                case MEMBER: {
                    // Create a member fragment.
                    fragment = TelretorFragment.Companion.newInstance("member", null);
                    break;
                }

                // Any other MainTab constant returns before addFragment, leaving the current
                // fragment in place.
                default: {
                    // No action.
                    return;
                }
            }

            // Display the selected tab fragment.
            MainActivity.addFragment(this.activity, fragment);
        }
    }
}
