/*
 * Sets up the store map once Google Maps reports it ready. The map is stored on the fragment, and
 * a marker titled with the store name is placed at the store's coordinates. The camera is centered
 * on the same point, and only zoom controls and zoom gestures stay on.
 */
package app.coupon.detail

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.fragment.CameraIdleListener

internal class StoreMapCallback(
    private val owner: CouponDetailFragment,
    private val store: AppboxCoupon.Store,
) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        // The map must be stored on the fragment first, since every later step reads it back
        // through owner.mMap.
        owner.mMap = map
        owner.mMap.addMarker(MarkerOptions().apply {
            position(LatLng(store.latitude.toDouble(), store.longitude.toDouble()))
            title(store.name)
        })
        // Zoom level 16 gives a close view centered on the same coordinates as the marker.
        owner.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
            LatLng(store.latitude.toDouble(), store.longitude.toDouble()), 16.0f))
        owner.mMap.uiSettings.isZoomControlsEnabled = true
        owner.mMap.uiSettings.isZoomGesturesEnabled = true
        // Rotation and tilt stay off so the map keeps a flat, north-up view; the map toolbar is
        // hidden as well.
        owner.mMap.uiSettings.isRotateGesturesEnabled = false
        owner.mMap.uiSettings.isTiltGesturesEnabled = false
        owner.mMap.uiSettings.isMapToolbarEnabled = false
        // A tap on the map keeps the parent from stealing the touch events until the camera is idle.
        owner.mMap.setOnMapClickListener { owner.mMapView.parent.requestDisallowInterceptTouchEvent(true) }
        owner.mMap.setOnCameraIdleListener(CameraIdleListener(owner, 1))
    }
}
