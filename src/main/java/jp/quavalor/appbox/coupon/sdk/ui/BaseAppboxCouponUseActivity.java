package jp.quavalor.appbox.coupon.sdk.ui;

/**
 * Empty subclass; all behaviour comes from AppCompatActivity.
 */
public class BaseAppboxCouponUseActivity extends androidx.appcompat.app.AppCompatActivity {
}
