/*
 * Runs one of many UI updates chosen by the integer kind, each delivering a loaded response,
 * error, bitmap, label list or location to a screen, view holder or view. The object only holds
 * target, kind and argument. run reads them once, casts them to the types that kind expects and
 * then calls into the screen. Most fragment branches return early when the fragment has no
 * context. The secondary constructor fixes kind at 20 for showing an optional bitmap in an
 * ImageView. Because every branch touches views, run must execute on the main thread.
 */
package jp.quavalor.appbox.membercard.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng

import app.catalog.detail.CatalogDetailContainerFragment
import app.catalog.detail.NormalCatalogFragment
import app.content.ui.ContentDetailFragment
import app.coupon.detail.CouponDetailFragment
import app.coupon.detail.CouponListFragment
import app.coupon.detail.CouponSectionSingleFragment
import app.favorite.ui.FavoriteSectionFragment
import app.telnefen.TelretorFragment
import app.membercard.MembercardMainFragment
import app.storeui.StoreDetailFragment

import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDistributeResponse
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorCarouselAdapter
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse
import jp.quavalor.appbox.startup.ui.AppboxStartupSplashActivity
import jp.quavalor.appbox.startup.ui.AppboxStartupTutorialListActivity
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreResult
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefectureListResponse
import jp.quavalor.appbox.store.ui.common.AppboxInstoreChecker
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreMapFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStorePrefectureFragment
import jp.quavalor.ibox.sample.ui.MainActivity
import jp.quavalor.ibox.sample.ui.appbox.catalog.view.CustomAppboxCategoryLabelsView
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupTutorialListActivity
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment

/**
 * [kind]に応じて[target]と[argument]を使った各画面の処理を実行するRunnable。
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int,
    val argument: Any?,
) : Runnable {
    /**
     * target and argument are cast without checks according to kind, so a mismatched pair throws
     * ClassCastException here. Kinds 18 and 22 take the data as target and the screen as argument,
     * the reverse of most kinds. Kinds 0 to 11, 21 and 27, which named handlers that exist nowhere
     * or cannot be reached from here, and any kind outside 0 to 28 fall to the else branch.
     */
    override fun run() {
        when (kind) {
            // Stores the coupon uuid on the activity before switching tabs, so it is already set
            // when the tab at index 1, the second tab, is selected.
            12 -> {
                val activity = target as MainActivity
                val response = argument as AppboxCouponDistributeResponse
                activity.couponUuid = response.uuid
                val tabTarget = activity.binding.tabLayout.getTabAt(1)
                activity.binding.tabLayout.selectTab(tabTarget, true)
            }
            13 -> {
                val fragment = target as CatalogDetailContainerFragment
                val error = argument as AppboxError
                // A null context means the fragment is detached, so the result is dropped without
                // touching its views. Kinds 16, 17, 23, 25, 28 and the else branch follow the same
                // rule, as do kinds 22 and 26. Kinds 15, 19 and 24 have no such check.
                if (fragment.context == null) {
                    return
                } else {
                    // The progress bar is hidden before the error is passed on; kind 14 does the
                    // same for a loaded goods detail.
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadError(error)
                }
            }
            14 -> {
                val fragment = target as CatalogDetailContainerFragment
                val response = argument as AppboxCatalogGoodsDetailResponse
                if (fragment.context == null) {
                    return
                } else {
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            15 -> {
                val fragment = target as NormalCatalogFragment
                val labels = argument as List<String>
                // No context check here, so rootView must already be set; the label view is looked
                // up by id on every run rather than kept.
                val labelView = fragment.rootView.findViewById<CustomAppboxCategoryLabelsView>(
                    R.id.appbox_catalog_category_labels_view,
                )
                labelView.setLabels(labels)
            }
            16 -> {
                val fragment = target as ContentDetailFragment
                val response = argument as AppboxContentDetailResponse
                if (fragment.context == null) {
                    return
                } else {
                    fragment.progressBar.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            17 -> {
                val fragment = target as ContentDetailFragment
                val labels = argument as List<String>
                if (fragment.context == null) {
                    return
                } else {
                    // Fully qualified because the imported CustomAppboxCategoryLabelsView is the
                    // catalog one, while the content screen's label view is a different class with
                    // the same simple name.
                    val labelView = fragment.rootView
                        .findViewById<jp.quavalor.ibox.sample.ui.appbox.content.view.CustomAppboxCategoryLabelsView>(
                            R.id.appbox_content_category_labels_view,
                        )
                    labelView.setLabels(labels)
                }
            }
            18 -> {
                val response = target as AppboxCouponUseResponse
                val activity = argument as CustomAppboxCouponUseActivity

                // A status-OK response sets RESULT_OK and picks the separation animation.
                // Otherwise result code 100 carries response.detail under APPBOX_COUPON_MESSAGE
                // and the error animation is chosen. In both cases the result is set before the
                // animation call.
                val animation = if (response.isStatusOk()) {
                    activity.setResult(Activity.RESULT_OK)
                    AppboxCouponUseActivity.CouponAnimation.USE_SEPARATION
                } else {
                    val intent = Intent().putExtra("APPBOX_COUPON_MESSAGE", response.detail)
                    activity.setResult(100, intent)
                    AppboxCouponUseActivity.CouponAnimation.ERROR
                }
                activity.couponUseAnimation(animation, true)
            }
            19 -> {
                val fragment = target as CouponDetailFragment
                val error = argument as AppboxError
                // Unlike most loaders this does not check for a context, and it passes only the
                // error's detail to setErrorWidgets.
                fragment.progressBar.visibility = View.GONE
                fragment.setErrorWidgets(error.detail)
            }
            20 -> {
                // Nullable because the secondary constructor accepts a null bitmap; null leaves
                // the view as it was, neither shown nor cleared.
                val bitmap = argument as Bitmap?
                val imageView = target as ImageView
                if (bitmap != null) {
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(bitmap)
                }
            }
            22 -> {
                val errorDetail = target as String
                val sectionFragment = argument as CouponSectionSingleFragment
                // The dialog and its arguments are built before the context check, so a detached
                // fragment discards them; otherwise it is shown through the parent fragment
                // manager with the tag appbox_coupon_error.
                val dialog = CouponListFragment.ErrorDialogFragment()
                val args = Bundle()
                args.putString("APPBOX_COUPON_ERROR", errorDetail)
                dialog.setArguments(args)

                if (sectionFragment.context == null) {
                    return
                }
                dialog.show(sectionFragment.parentFragmentManager, "appbox_coupon_error")
            }
            23 -> {
                val fragment = target as FavoriteSectionFragment
                val response = argument as AppboxCommonListResponse
                if (fragment.context == null) {
                    return
                } else {
                    // Both the progress bar and the error layout are hidden before the response is
                    // delivered, clearing any earlier error state; kind 25 does the same for the
                    // published layout.
                    fragment.progressBar.visibility = View.GONE
                    fragment.errorLayout.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            24 -> {
                val vh = target as AppboxTelretorCarouselAdapter.ViewHolder
                // A non-null cast, so a null bitmap throws here, unlike kind 20, and no context
                // check is made before the view holder's image is changed.
                val carouselBitmap = argument as Bitmap

                vh.imageView.setBackgroundColor(Color.TRANSPARENT)
                vh.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                vh.imageView.setImageBitmap(carouselBitmap)
            }
            25 -> {
                val fragment = target as TelretorFragment
                val response = argument as AppboxPublishedLayoutDetailResponse
                if (fragment.context == null) {
                    return
                } else {
                    fragment.progressBar.visibility = View.GONE
                    fragment.errorLayout.visibility = View.GONE
                    fragment.onLoadResponse(response)
                }
            }
            26 -> {
                val barcodeView = target as ImageView
                val fragment = argument as MembercardMainFragment
                // The barcode view is hidden before the dialog opens. A detached fragment drops the
                // result.
                if (fragment.context == null) {
                    return
                }
                barcodeView.visibility = View.GONE
                // requireContext cannot fail here because the context was checked just above; the
                // OK button has no listener, so it only closes the dialog.
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(fragment.getString(R.string.appbox_membercard_barcode_error))
                    .setPositiveButton(R.string.appbox_membercard_ok, null)
                    .show()
            }
            28 -> {
                val fragment = target as StoreDetailFragment
                val error = argument as AppboxError
                if (fragment.context == null) {
                    return
                } else {
                    // Only the error is forwarded; unlike kinds 13 and 14, no progress bar is
                    // touched.
                    fragment.onLoadError(error)
                }
            }
            else -> {
                // Any kind not matched above lands here and needs a CustomAppboxStoreMapFragment
                // and a Location; newLatLng moves the camera to that point while keeping the
                // current zoom.
                val fragment = target as CustomAppboxStoreMapFragment
                val location = argument as Location
                if (fragment.context == null) {
                    return
                } else {
                    fragment.googleMap.moveCamera(
                        CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)),
                    )
                }
            }
        }
    }

    /**
     * Puts the bitmap into argument and the view into target, matching the casts in kind 20, so
     * callers can pass them in bitmap-then-view order.
     */
    constructor(bitmap: Bitmap?, imageView: ImageView) : this(imageView, 20, bitmap)
}
