package app.coupon.detail

import android.os.RemoteException
import app.callback.SegmentValueClickListener
import app.maps.MapClickListenerWrapper
import app.maps.MapHandle
import app.maps.MapReadyCallback
import app.mapsinternal.UiSettingsDelegate
import app.mapsmodel.MarkerOptions
import app.remote.RuntimeRemoteException
import app.util.PermissionChecker
import com.google.android.gms.maps.model.LatLng
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.fragment.c_2

/**
 * Places one store's marker, centers the camera on it at zoom 16, allows zooming and turns off
 * rotation and tilt.
 */
internal class StoreMapCallback(
    private val owner: CouponDetailFragment,
    private val store: AppboxCoupon.Store,
) : MapReadyCallback {

    override fun onMapReady(map: MapHandle) {
        // Stored on the owner first; every later step goes through owner.mMap.
        owner.mMap = map
        owner.mMap.addMarker(MarkerOptions().apply {
            position(LatLng(store.latitude.toDouble(), store.longitude.toDouble()))
            title = store.name
        })
        owner.mMap.moveCamera(PermissionChecker.zoomTo(
            LatLng(store.latitude.toDouble(), store.longitude.toDouble()), 16.0f))
        owner.mMap.settings().setZoomControlsEnabled(true)
        owner.mMap.settings().setZoomGesturesEnabled(true)
        owner.mMap.settings().disableRotateGestures()
        owner.mMap.settings().disableTiltGestures()
        val uiSettings = owner.mMap.settings()
        // Remote map calls rethrow RemoteException as an unchecked exception.
        try {
            (uiSettings.delegate as UiSettingsDelegate).disableMapToolbar()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        // The numeric argument is passed through unchanged.
        val clickListener = SegmentValueClickListener(19, owner)
        try {
            // Same wrapping as above: a RemoteException surfaces as RuntimeRemoteException.
            owner.mMap.delegate.setOnMapClickListener(MapClickListenerWrapper(clickListener))
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        owner.mMap.setOnCameraIdleListener(c_2(owner, 1))
    }
}
