/*
 * Runs the swipe-to-use coupon screen: the user drags a card right past half its width to redeem
 * the coupon, or leaves with the cancel button or back. onCreate reads the coupon id, optional
 * code and remaining count from the intent, wires both inputs and plays the START animation. A
 * completed swipe calls useCoupon, whose callback sets the activity result on the UI thread and
 * plays the success or error animation; that animation's end listener finishes the activity. The
 * shared mIsConfirm flag, once set, blocks further touches, cancel taps and back presses.
 */
package jp.quavalor.appbox.coupon.ui

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse
import jp.quavalor.appbox.coupon.sdk.ui.BaseAppboxCouponUseActivity
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponSwipeTextView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxCouponUseActivity : BaseAppboxCouponUseActivity() {

    /**
     * Raw screen x of the ACTION_DOWN that began the current drag; MOVE events measure the card
     * offset from it.
     */
    var mTouchX: Int = 0
    /**
     * Set to true by the BACK, USE_SWIPE and ERROR animations and never reset; while true,
     * touches, the cancel button and back are ignored.
     */
    var mIsConfirm: Boolean = false
    lateinit var mSwipeView: AppboxCouponSwipeTextView
    var mCouponId: String = ""
    var mCouponCode: String? = null
    companion object {
        /**
         * クーポンID
         */
        const val COUPON_ID = "APPBOX_COUPON_ID"

        /**
         * クーポンコード
         */
        const val COUPON_CODE = "APPBOX_CODE"

        /**
         * クーポン残数
         */
        const val COUPON_REMAIN = "APPBOX_REMAIN"

        /**
         * クーポンの使用結果メッセージ
         */
        const val COUPON_MESSAGE = "APPBOX_COUPON_MESSAGE"

        /**
         * クーポンの使用時にエラーが発生した場合のリザルトコード
         */
        const val RESULT_ERROR = 100
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.appbox_coupon_use)
        intent?.let {
            mCouponId = it.getStringExtra(COUPON_ID) ?: ""
            mCouponCode = it.getStringExtra(COUPON_CODE)

            // Defaults to 0 when absent; only a positive count replaces the count view's text,
            // e.g. 3 is formatted into the remain string.
            val remainCount = it.getLongExtra(COUPON_REMAIN, 0)
            if (remainCount > 0) {
                val countView = findViewById<TextView>(R.id.appbox_coupon_use_count)
                countView.text = String.format(getString(R.string.appbox_coupon_use_remain_limited), remainCount)
            }
        }

        findViewById<Button>(R.id.appbox_coupon_use_cancel).setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, view))
            // Cancel plays BACK with needFinish, so the screen closes when the shrink ends, or at
            // once if animations are off.
            if (!mIsConfirm) {
                couponUseAnimation(CouponAnimation.BACK, true)
            }
        }
        mSwipeView = findViewById(R.id.appbox_coupon_use_swipe)
        mSwipeView.setOnTouchListener { v, event ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, v, event))
            if (!mIsConfirm) {
                v.performClick()
                val touchedX = event.rawX.toInt()

                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        mTouchX = touchedX
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Translation follows the finger only to the right of the down point, e.g.
                        // down at 100 and move to 250 gives translationX 150; at or left of it the
                        // last offset stays.
                        if (touchedX > mTouchX) {
                            mSwipeView.translationX = (touchedX - mTouchX).toFloat()
                        }
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        // Threshold is half the card's width with integer division: for a 601-px
                        // card the drag must exceed 300 px to redeem; anything less springs back
                        // via CANCEL.
                        if (mSwipeView.translationX > mSwipeView.width / 2) {
                            // The request starts before the card slides out; the result animation
                            // follows when the callback returns.
                            useCoupon()
                            couponUseAnimation(CouponAnimation.USE_SWIPE, false)
                        } else {
                            couponUseAnimation(CouponAnimation.CANCEL, true)
                        }
                    }
                }
            }
            // Always consumes the event so this view keeps receiving the MOVE and UP events of the
            // gesture.
            true
        }

        couponUseAnimation(CouponAnimation.START, false)
    }

    enum class CouponAnimation {
        START,
        BACK,
        USE_SWIPE,
        USE_SEPARATION,
        ERROR,
        CANCEL
    }

    /**
     * Builds and starts the animator for one step. When the appbox_coupon_use_animation resource
     * is false, every step except CANCEL and USE_SWIPE is skipped, finishing at once if needFinish
     * is true; otherwise needFinish is not consulted and only the end listener attached to BACK,
     * USE_SEPARATION and ERROR finishes.
     */
    open fun couponUseAnimation(animation: CouponAnimation, needFinish: Boolean) {

        // クーポン使用時アニメーション無効の場合
        if (!resources.getBoolean(R.bool.appbox_coupon_use_animation) &&
                animation != CouponAnimation.CANCEL && animation != CouponAnimation.USE_SWIPE) {

            if (needFinish) {
                finishUseCoupon()
            }
        } else {

            val animatorSet = when (animation) {
                CouponAnimation.START -> {

                    val layout = findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_layout)
                    ObjectAnimator.ofPropertyValuesHolder(layout,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                            PropertyValuesHolder.ofFloat(View.ROTATION_Y, 180f, 0f),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 1f)
                    ).apply {
                        duration = 500
                    }
                }

                CouponAnimation.BACK -> {

                    mIsConfirm = true
                    val layout = findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_layout)
                    ObjectAnimator.ofPropertyValuesHolder(layout,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f),
                            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0f),
                            PropertyValuesHolder.ofFloat(View.ROTATION_Y, 0f, 180f),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
                    ).apply {
                        duration = 500
                        addListener(getEndFinishAnimatorListener())
                    }
                }

                CouponAnimation.USE_SWIPE -> {

                    mIsConfirm = true
                    val layout = findViewById<ViewGroup>(R.id.appbox_coupon_use_layout)
                    // With a single value the card slides from its current drag offset to the
                    // outer layout's width while fading out.
                    val screenWidth = layout.width.toFloat()
                    ObjectAnimator.ofPropertyValuesHolder(mSwipeView,
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, screenWidth),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0f)
                    ).apply {
                        duration = 300
                    }
                }

                CouponAnimation.USE_SEPARATION -> {

                    val topView = findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_top)
                    val good = ObjectAnimator.ofPropertyValuesHolder(topView,
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -300f),
                            PropertyValuesHolder.ofFloat(View.ROTATION, -10f),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f))
                    good.apply {
                        duration = 450
                        interpolator = DecelerateInterpolator()
                    }
                    good.addListener(getEndFinishAnimatorListener())
                    good.start()

                    val textView = findViewById<TextView>(R.id.appbox_coupon_use_count)
                    ObjectAnimator.ofPropertyValuesHolder(textView,
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 300f),
                            PropertyValuesHolder.ofFloat(View.ROTATION, 10f),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
                    ).apply {
                        duration = 450
                        interpolator = DecelerateInterpolator()
                    }
                }

                CouponAnimation.CANCEL -> {

                    // Single target value animates from the current drag offset back to 0.
                    ObjectAnimator.ofFloat(mSwipeView, "translationX", 0f).apply {
                        duration = 250
                    }
                }

                CouponAnimation.ERROR -> {

                    mIsConfirm = true
                    val layout = findViewById<ViewGroup>(R.id.appbox_coupon_use_layout)
                    val screenWidth = layout.width.toFloat()
                    // Unlike USE_SWIPE this gives a start value, so the card reappears from the
                    // right edge and fades back in before the screen finishes.
                    ObjectAnimator.ofPropertyValuesHolder(mSwipeView,
                            PropertyValuesHolder.ofFloat(View.TRANSLATION_X, screenWidth, 0f),
                            PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1.0f)
                    ).apply {
                        duration = 500
                        addListener(getEndFinishAnimatorListener())
                    }
                }
            }

            animatorSet.start()
        }
    }

    /**
     * Shared by BACK, USE_SEPARATION and ERROR; only onAnimationEnd acts, calling finishUseCoupon.
     */
    open fun getEndFinishAnimatorListener(): Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            finishUseCoupon()
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    open fun finishUseCoupon() {
        finish()
        // Zero enter animation and the module's out animator replace the default close transition.
        overridePendingTransition(0, R.animator.appbox_coupon_use_out_animator)
    }

    override fun onBackPressed() {
        // Back is swallowed once a confirm has started; otherwise it plays BACK instead of
        // finishing directly, since super is never called.
        if (!mIsConfirm) {
            couponUseAnimation(CouponAnimation.BACK, true)
        }
    }

    open fun useCoupon() {

        // mCouponCode is passed as is, including null; each branch switches to the UI thread with
        // runOnUiThread before setting the result and animating.
        AppboxCouponClient.useCoupon(this, mCouponId, mCouponCode, object : AppboxAsyncCallback<AppboxCouponUseResponse> {
            override fun onComplete(response: AppboxCouponUseResponse) {
                runOnUiThread {
                    // A status-OK response returns RESULT_OK; any other response returns
                    // RESULT_ERROR with the response detail under COUPON_MESSAGE for the caller.
                    val animation = if (response.isStatusOk()) {
                        setResult(Activity.RESULT_OK)
                        CouponAnimation.USE_SEPARATION
                    } else {
                        setResult(RESULT_ERROR, Intent().putExtra(COUPON_MESSAGE, response.detail))
                        CouponAnimation.ERROR
                    }
                    couponUseAnimation(animation, true)
                }
            }

            override fun onError(error: AppboxError) {
                runOnUiThread {
                    setResult(RESULT_ERROR)
                    // The second call replaces the first, so the caller receives RESULT_ERROR with
                    // the error detail in COUPON_MESSAGE.
                    setResult(RESULT_ERROR, Intent().putExtra(COUPON_MESSAGE, error.detail))
                    couponUseAnimation(CouponAnimation.ERROR, true)
                }
            }
        })
    }
}
