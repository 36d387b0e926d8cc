/*
 * Runs deferred UI work for coupon, content, store, carousel and splash screens: each instance
 * holds a receiver, an integer selector and a payload, and run() picks one branch by the selector,
 * casts both values to the types that branch expects, then updates views, shows a dialog, sets an
 * activity result or hands a response to a fragment callback. Instances share no state, and a
 * run() call executes exactly one branch. Most fragment branches first check that the fragment
 * still has a context, so nothing is touched once it is detached. Because the branches touch
 * views, run() belongs on the main thread.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import app.content.ui.ContentDetailFragment
import app.content.ui.ContentListFragment
import app.content.ui.ContentListTabFragment
import app.content.ui.CustomSectionSingleFragment

import app.coupon.detail.CouponDetailFragment
import app.coupon.detail.CouponListFragment
import app.coupon.detail.CouponSectionFragment

import app.telretor.CarouselAdapter

import app.storeui.StoreDetailFragment
import app.storeui.StoreListFragment

import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponResponse
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListTabFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorCarouselAdapter
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCitiyListResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStorePrefectureFragment
import jp.quavalor.ibox.sample.ui.MainActivity
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStorePrefectureFragment

/**
 * Runs one of several UI callbacks, chosen by [kind], using [target] and [payload].
 */
class DispatchRunnable(
    val target: Any?,
    val kind: Int,
    val payload: Any?
) : Runnable {
    /**
     * Casts target and payload per kind, so a mismatched pair throws ClassCastException. Kinds 0
     * to 11 and 21, which named handlers that exist nowhere, kind 29 and any value outside 0 to 28
     * fall through to the else branch and are treated as a prefecture city response.
     */
    override fun run() {
        // The roles of target and payload differ by kind: usually target is the receiver and
        // payload the data, but kinds 20 and 22 carry the message text in target and the fragment
        // in payload, and kinds 19 and 23 carry two view-side objects.
        when (kind) {
            12 -> {
                val activity = target as MainActivity
                val detail = payload as AppboxError
                // Unlike the fragment branches, kind 12 builds the dialog without any lifecycle
                // check, and the null listener leaves the OK button to do nothing but close the
                // dialog.
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(detail.detail)
                builder.setPositiveButton(R.string.common_ok, null)
                builder.show()
            }
            13 -> {
                val fragment = target as ContentDetailFragment
                val error = payload as AppboxError
                // A null context means the fragment is detached, so hiding the progress bar and
                // reporting the error are both skipped.
                if (fragment.context != null) {
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadError(error)
                }
            }
            14 -> {
                val fragment = target as ContentListFragment
                val error = payload as AppboxError
                if (fragment.context != null) {
                    // Clearing the loading flag before reporting the error means the list no
                    // longer counts a load as in progress after a failure.
                    fragment.isLoading = false
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadError(error)
                }
            }
            15 -> {
                val fragment = target as ContentListTabFragment
                val response = payload as AppboxCategoryListResponse
                if (fragment.context != null) {
                    fragment.progressBar.visibility = View.GONE
                    // Both the progress bar and the error layout are hidden before the response is
                    // handed over, so a previous error view does not stay on top of new content.
                    fragment.errorLayout.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            16 -> {
                val fragment = target as CustomSectionSingleFragment
                val response = payload as AppboxContentListResponse
                if (fragment.context != null) {
                    fragment.progressBar.visibility = View.GONE
                    fragment.errorLayout.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            17 -> {
                val activity = target as CustomAppboxCouponUseActivity
                val error = payload as AppboxError
                // The later call replaces the earlier result and carries the error detail under
                // APPBOX_COUPON_MESSAGE.
                activity.setResult(AppboxCouponUseActivity.RESULT_ERROR)
                activity.setResult(AppboxCouponUseActivity.RESULT_ERROR, Intent().putExtra("APPBOX_COUPON_MESSAGE", error.detail))
                activity.couponUseAnimation(AppboxCouponUseActivity.CouponAnimation.ERROR, true)
            }
            18 -> {
                val fragment = target as CouponDetailFragment
                // The payload is cast to the detail response but used through its
                // AppboxCouponResponse type; isStatusOk() chooses between the normal widgets and
                // the error widgets, which receive the response detail. This branch has no context
                // check.
                val response: AppboxCouponResponse = payload as AppboxCouponDetailResponse
                fragment.progressBar.visibility = View.GONE
                if (response.isStatusOk()) {
                    fragment.setWidgets()
                } else {
                    fragment.setErrorWidgets(response.detail)
                }
            }
            19 -> {
                val title = target as TextView
                val errorImage = payload as ImageView
                // Kind 19 reverses an error display: the title becomes visible and the error image
                // is removed from layout.
                title.visibility = View.VISIBLE
                errorImage.visibility = View.GONE
            }
            20 -> {
                val errorText = target as String
                val fragment = payload as CouponListFragment
                val dialog = CouponListFragment.ErrorDialogFragment()
                val args = Bundle()
                // The message reaches the dialog through its arguments Bundle under
                // APPBOX_COUPON_ERROR, and the dialog is shown on the fragment's parent fragment
                // manager with a fixed tag.
                args.putString("APPBOX_COUPON_ERROR", errorText)
                dialog.arguments = args
                dialog.show(fragment.parentFragmentManager, "appbox_coupon_error")
            }
            22 -> {
                val errorText = target as String
                val fragment = payload as CouponSectionFragment
                // The same ErrorDialogFragment class from CouponListFragment serves the section
                // fragment, with the same argument key and tag as kind 20.
                val dialog = CouponListFragment.ErrorDialogFragment()
                val args = Bundle()
                args.putString("APPBOX_COUPON_ERROR", errorText)
                dialog.arguments = args
                dialog.show(fragment.parentFragmentManager, "appbox_coupon_error")
            }
            23 -> {
                val holder = target as AppboxTelretorCarouselAdapter.ViewHolder
                val adapter = payload as CarouselAdapter
                // Kind 23 sets a no-image placeholder: the background colour is resolved through
                // the adapter's context, and CENTER_INSIDE shrinks the icon only if it is larger
                // than the view, never enlarging it.
                holder.imageView
                        .setBackgroundColor(androidx.core.content.ContextCompat.getColor(adapter.context, R.color.appbox_telretor_image_bg))
                holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                holder.imageView.setImageResource(R.drawable.appbox_telretor_ic_no_image)
            }
            24 -> {
                val activity = target as CustomAppboxStartupSplashActivity
                val intent = payload as Intent
                // Starting the next activity from a destroyed splash screen is skipped; otherwise
                // the splash is finished right after launching the intent, so it leaves the back
                // stack.
                if (!activity.isDestroyed()) {
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
            // Kind 25 does no work of its own and passes both cast values to the activity's
            // companion handler.
            25 -> CustomAppboxStartupSplashActivity.onSplashResponseReceived(target as CustomAppboxStartupSplashActivity, payload as AppboxStartupSplashResponse)
            26 -> {
                val fragment = target as StoreDetailFragment
                val response = payload as AppboxStoreDetailResponse
                if (fragment.context != null) {
                    // The detail is assigned before the no-argument onLoadResponse() call, so that
                    // call runs only after the fragment holds the new detail.
                    fragment.appboxStoreDetail = response.appboxStoreDetail
                    fragment.onLoadResponse()
                }
            }
            27 -> {
                val fragment = target as StoreListFragment
                val error = payload as AppboxError
                if (fragment.context != null) {
                    fragment.isLoading = false
                    // Same sequence as kind 14, applied to the store list: clear the flag, hide
                    // progress, then report.
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadError(error)
                }
            }
            28 -> {
                val fragment = target as CustomAppboxStoreMapFragment
                val response = payload as AppboxStoreListResponse
                if (fragment.context != null) {
                    val snackBar = fragment.snackBar
                    // The snack bar may be null, in which case nothing is dismissed; only the
                    // store list, not the whole response, is passed on.
                    snackBar?.dismiss()
                    fragment.onLoadResponse(response.appboxStoreList)
                }
            }
            else -> {
                val fragment = target as CustomAppboxStorePrefectureFragment
                val response = payload as AppboxStoreCitiyListResponse
                if (fragment.context != null) {
                    // Unlike kinds 14 and 27, this branch clears the loading flag but leaves the
                    // progress bar untouched before passing the city response.
                    fragment.isLoading = false
                    fragment.onLoadCityResponse(response)
                }
            }
        }
    }
}
