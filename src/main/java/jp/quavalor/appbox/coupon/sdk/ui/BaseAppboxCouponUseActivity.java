package jp.quavalor.appbox.coupon.sdk.ui;

/**
 * Empty subclass; all behaviour comes from app.CompatActivity.
 */
public class BaseAppboxCouponUseActivity extends app.CompatActivity {
}
