/*
 * Holds one process-wide, swappable coupon UI navigator. The static helpers fetch the lazily
 * created singleton and forward detail-intent and section-fragment requests to whichever navigator
 * is set at call time.
 */
package jp.quavalor.appbox.coupon.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class AppboxCouponUiManager {

    private static AppboxCouponUiManager instance = null;
    private AppboxCouponUiNavigator uiNavigator = new AppboxCouponUiNavigator();

    private AppboxCouponUiManager() {
    }

    public static Intent getDetailViewIntent(Context context, String couponId) {
        return getInstance().uiNavigator.getCouponDetailIntent(context, couponId);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppboxCouponUiManager getInstance() {
        if (instance == null) {
            instance = new AppboxCouponUiManager();
        }
        return instance;
    }

    public static Fragment getSectionFragment(int couponType, int position) {
        return getInstance().uiNavigator.getCouponSectionFragment(couponType, position);
    }

    /**
     * Replaces the default navigator, and every later static helper call uses the new one. Passing
     * null makes those helpers throw NullPointerException.
     */
    public void setUiNavigator(AppboxCouponUiNavigator appboxCouponUiNavigator) {
        this.uiNavigator = appboxCouponUiNavigator;
    }
}
