/*
 * Raises a window to full brightness and puts it back later by editing the activity window's
 * LayoutParams. The constructor records the window's brightness at that moment, so it must run
 * before setAsMaxBrightness for restoreDefaultBrightness to return the original value.
 */
package jp.quavalor.appbox.membercard.sdk;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

/**
 * メンバーズカードの画面の輝度を変更するクラスです。
 *
 */
public class AppboxMembercardScreenBrightnessControl {

    /**
     * 呼び出し元のActivity。
     */
    public final FragmentActivity activity;

    /**
     * ページの初期輝度。
     */
    protected float defaultBrightness;

    /**
     * ページの現在の輝度。
     */
    protected WindowManager.LayoutParams layoutParams;

    /**
     * コンストラクタ。
     *
     * @param activity 呼び出し元のActivity。
     */
    public AppboxMembercardScreenBrightnessControl(FragmentActivity activity) {
        this.activity = activity;
        layoutParams = activity.getWindow().getAttributes();
        // Usually BRIGHTNESS_OVERRIDE_NONE, a negative value meaning the system setting applies,
        // so restoring it removes the override.
        defaultBrightness = layoutParams.screenBrightness;
    }

    /**
     * 画面の輝度を初期化します。
     */
    public void restoreDefaultBrightness() {
        layoutParams.screenBrightness = defaultBrightness;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * 画面の輝度を最大にします。
     */
    public void setAsMaxBrightness() {
        layoutParams.screenBrightness = 1.0f; // 最大の輝度
        activity.getWindow().setAttributes(layoutParams);
    }

}
