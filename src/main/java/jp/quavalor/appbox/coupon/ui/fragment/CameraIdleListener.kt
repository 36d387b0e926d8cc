/*
 * When the map camera stops moving, lets the map view's parent intercept touch events again. Type
 * 0 uses the fragment's mMapView directly; any other type first casts the fragment to
 * CouponDetailFragment.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import com.google.android.gms.maps.GoogleMap

import app.coupon.detail.CouponDetailFragment

class CameraIdleListener(
    private val fragment: AppboxCouponDetailFragment,
    private val type: Int
) : GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        when (type) {
            0 -> fragment.mMapView.parent.requestDisallowInterceptTouchEvent(false)
            else -> {
                // 地図の親ビューがタッチイベントを横取りできるように戻す
                (fragment as CouponDetailFragment).mMapView.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

}
