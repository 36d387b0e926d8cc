/*
 * Runs the coupon use screen. It reads the coupon id, code and remaining count from the launching
 * intent and animates the coupon in. The user can close the screen with the cancel button, or drag
 * the swipe view right to use the coupon. A drag released past half the view's width plays the
 * swipe-away animation and sends the use request, while a shorter drag snaps back.
 * couponUseAnimation drives every visual step, and the BACK, USE_SEPARATION and ERROR animations
 * call finishUseCoupon when they end, closing the screen with an exit animation.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponSwipeTextView

/**
 * クーポン使用画面のクラス
 *
 */
open class CustomAppboxCouponUseActivity : AppboxCouponUseActivity() {

    companion object {
    }

    /**
     * Assigned in onCreate before any animation runs; read by the USE_SWIPE, CANCEL and ERROR
     * animations.
     */
    lateinit var mCustomSwipeView: CustomAppboxCouponSwipeTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById below looks in appbox_coupon_use, so the ids used here must exist in
        // that layout.
        setContentView(R.layout.appbox_coupon_use)

        // インテントからクーポン情報を取得する
        intent?.let { intent ->
            mCouponId = intent.getStringExtra("APPBOX_COUPON_ID") ?: ""
            // Stays null when the extra is missing, while a missing coupon id becomes an empty
            // string.
            mCouponCode = intent.getStringExtra("APPBOX_CODE")

            val remain = intent.getLongExtra("APPBOX_REMAIN", 0)
            // A missing extra defaults to 0 and leaves the count view untouched. A remain of 3
            // fills the format string with 3.
            if (remain > 0L) {
                findViewById<TextView>(R.id.appbox_coupon_use_count).apply {
                    text = String.format(getString(R.string.appbox_coupon_use_remain_limited), remain)
                }
            }
        }

        // ボタンやスワイプ処理のイベント設定
        findViewById<Button>(R.id.appbox_coupon_use_cancel).setOnClickListener {
            // 閉じるアニメーションを実行して画面を閉じる
            couponUseAnimation(CouponAnimation.BACK, true)
        }
        mCustomSwipeView = findViewById<CustomAppboxCouponSwipeTextView>(R.id.appbox_coupon_use_swipe).apply {
            // event.x is in the view's own coordinates, which move with its translation. Each MOVE
            // shifts the view by the finger's distance from the view's centre: with width 400 and
            // a touch at x 260, it moves 60 px right. maxOf stops it left of its start. Returning
            // true consumes every event, DOWN included, so MOVE and UP keep arriving.
            setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    // 指の位置に合わせて右方向へ移動させる
                    MotionEvent.ACTION_MOVE ->
                        view.translationX = maxOf(0f, view.translationX + event.x - view.width / 2f)
                    // 十分にスワイプされていればクーポンを使用し、そうでなければ元の位置に戻す
                    MotionEvent.ACTION_UP ->
                        if (view.translationX > view.width / 2f) {
                            // Reached only for a release past half the width, such as more than
                            // 200 px for a 400 px view. The use request is sent while the
                            // animation runs.
                            couponUseAnimation(CouponAnimation.USE_SWIPE, false)
                            useCoupon()
                        } else {
                            couponUseAnimation(CouponAnimation.CANCEL, false)
                        }
                }
                true
            }
        }

        // クーポン表示時のアニメーション
        couponUseAnimation(CouponAnimation.START, false)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * クーポン利用処理
     */
    override fun useCoupon() {
        AppboxCouponClient.useCoupon(
            this,
            mCouponId,
            mCouponCode,
            object : AppboxAsyncCallback<AppboxCouponUseResponse> {
                // onComplete expects a non-null obj, and the cast throws otherwise.
                override fun onComplete(obj: AppboxCouponUseResponse?) {
                    (obj as AppboxCouponUseResponse).run {
                        // The result for the detail screen (RESULT_OK, or 100 with the message) and
                        // the animation are both posted to the UI thread, whichever thread calls back.
                        runOnUiThread(jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(this, 18, this@CustomAppboxCouponUseActivity))
                    }
                }

                override fun onError(error: AppboxError) {
                    runOnUiThread(jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable(this@CustomAppboxCouponUseActivity, 17, error))
                }
            })
    }

    /**
     * クーポンの使用画面でのアニメーション
     * @param type クーポンのアニメーション時のタイプ
     */
    override fun couponUseAnimation(type: CouponAnimation, finishWhenDone: Boolean) {
        // クーポン使用時アニメーション無効の場合は
        // キャンセルとスワイプ以外のアニメーションを実行せず、必要であれば画面を閉じる
        if (!resources.getBoolean(R.bool.appbox_coupon_use_animation)
            && type != CouponAnimation.CANCEL && type != CouponAnimation.USE_SWIPE
        ) {
            // With appbox_coupon_use_animation false, START shows nothing, and BACK,
            // USE_SEPARATION and ERROR close the screen at once when finishWhenDone is set. Only
            // CANCEL and USE_SWIPE still move the swipe view.
            if (finishWhenDone) finishUseCoupon()
            return
        }

        val animator: ObjectAnimator? = when (type) {
            CouponAnimation.START -> {
                // クーポン使用画面の出現アニメーション
                ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_layout),
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 180.0f, 0.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 1.0f)
                ).apply {
                    // START has no end listener, so the screen stays open after it.
                    duration = 500
                }
            }
            CouponAnimation.BACK -> {
                // Set when the closing animation begins, not when it ends.
                mIsConfirm = true

                // クーポン使用画面のキャンセル後のアニメーション
                ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_layout),
                    // 収縮
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.0f),
                    PropertyValuesHolder.ofFloat(View.ROTATION_Y, 0.0f, 180.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
                ).apply {
                    duration = 500
                    addListener(getEndFinishAnimatorListener())
                }
            }
            CouponAnimation.USE_SWIPE -> {
                mIsConfirm = true
                // クーポン使用時のスワイプ動作

                // なるべく画面外に出したい
                val badPlace = findViewById<ViewGroup>(R.id.appbox_coupon_use_layout).width
                // A single TRANSLATION_X value animates from wherever the drag left the view to
                // the layout's width while it fades. There is no end listener, so the screen stays
                // open.
                ObjectAnimator.ofPropertyValuesHolder(
                    mCustomSwipeView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, badPlace.toFloat()),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
                ).apply {
                    duration = 300
                }
            }
            CouponAnimation.USE_SEPARATION -> {
                // スワイプがうまくいってクーポンを使用したあとの切り離しアニメーション
                ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<ViewGroup>(R.id.appbox_coupon_use_swipe_top),
                    // さようなら・・・
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -300f),
                    PropertyValuesHolder.ofFloat(View.ROTATION, -10f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
                ).apply {
                    duration = 450
                    interpolator = DecelerateInterpolator()
                    addListener(getEndFinishAnimatorListener())
                    start()
                }

                // The first animator starts itself and carries the finish listener. This second
                // one is the branch's result, started at the end of the method, so both run
                // together for 450 ms.
                ObjectAnimator.ofPropertyValuesHolder(
                    findViewById<TextView>(R.id.appbox_coupon_use_count),
                    // 残り回数の表示は下方向に移動しながら消す
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 300f),
                    PropertyValuesHolder.ofFloat(View.ROTATION, 10f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f)
                ).apply {
                    duration = 450
                    interpolator = DecelerateInterpolator()
                }
            }
            CouponAnimation.CANCEL -> {
                // スワイプの動作途中で戻った場合
                // 左右から来た場合はもともと居た場所にもどすだけ
                ObjectAnimator.ofFloat(mCustomSwipeView, "translationX", 0f).apply { duration = 250 }
            }
            CouponAnimation.ERROR -> {
                mIsConfirm = true
                // なるべく画面内に入れたい
                val goodPlace = findViewById<ViewGroup>(R.id.appbox_coupon_use_layout).width
                // Brings the swipe view back from the layout's width to 0 while fading it in, then
                // closes the screen when it ends.
                ObjectAnimator.ofPropertyValuesHolder(
                    mCustomSwipeView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, goodPlace.toFloat(), 0.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1.0f)
                ).apply {
                    duration = 500L
                    addListener(getEndFinishAnimatorListener())
                }
            }
            else -> null
        }
        // Null only for types without a branch, which then do nothing.
        animator?.start()
    }

    override fun getEndFinishAnimatorListener(): Animator.AnimatorListener {
        return object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            /**
             * Only the end callback acts. A cancelled animator also reaches onAnimationEnd,
             * because Animator calls it after onAnimationCancel.
             */
            override fun onAnimationEnd(animation: Animator) { finishUseCoupon() }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        }
    }

    /**
     * クーポン使用の終了時に呼び出し
     * */
    override fun finishUseCoupon() {
        finish()
        // Called right after finish so the closing transition uses no enter animation and the out
        // animator for the exit.
        overridePendingTransition(0, R.animator.appbox_coupon_use_out_animator)
    }
}
