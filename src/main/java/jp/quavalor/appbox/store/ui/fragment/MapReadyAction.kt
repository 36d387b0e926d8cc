/*
 * Sets up a Google map, once it is ready, as a fixed preview of one store. Every gesture and
 * control is turned off, and a single marker titled with the store name is placed at storeLatLng.
 * The camera then jumps there at a zoom read from resources.
 */
package jp.quavalor.appbox.store.ui.fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import app.storeui.StoreDetailFragment
import storeui.StoreMapListener
import jp.co.ma_go.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail

/**
 * fragment must be a StoreDetailFragment, or the cast fails.
 */
class MapReadyAction(
        val storeLatLng : LatLng,
        val storeDetail : AppboxStoreDetail,
        val fragment    : AppboxStoreDetailFragment,
        val kind        : kotlin.Int
) : OnMapReadyCallback {
    override fun onMapReady(map : GoogleMap) {
        // Every value of kind takes the same branch.
        when (kind) {
            else -> {
                val storeDetailFr = fragment as StoreDetailFragment
                // 地図のUIの設定を変更---------------------------------------------------------------
                map.uiSettings.isCompassEnabled = false
                // With rotation, tilt, scroll and zoom gestures disabled, the user cannot move the
                // map away from the store.
                map.uiSettings.isRotateGesturesEnabled = false
                map.uiSettings.isTiltGesturesEnabled = false
                map.uiSettings.isScrollGesturesEnabled = false
                map.uiSettings.isMapToolbarEnabled = false
                map.uiSettings.isZoomControlsEnabled = false
                map.uiSettings.isMyLocationButtonEnabled = false
                map.uiSettings.isZoomGesturesEnabled = false
                // ピンの設定
                map.setOnMarkerClickListener(StoreMapListener())
                val mk = MarkerOptions()
                mk.position(storeLatLng)
                mk.title(storeDetail.storeName)
                // The zoom is an integer resource converted to float. It is read through the cast
                // fragment's context, so requireContext throws if the fragment is no longer
                // attached.
                map.addMarker(mk)
                // カメラの設定をする
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, storeDetailFr.requireContext().resources.getInteger(R.integer.appbox_store_detail_default_zoom).toFloat()))
            }
        }
    }

}
