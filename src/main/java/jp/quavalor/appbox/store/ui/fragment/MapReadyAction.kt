package jp.quavalor.appbox.store.ui.fragment

import android.os.RemoteException

import com.google.android.gms.maps.model.LatLng

import app.storeui.StoreDetailFragment
import storeui.StoreMapListener
import jp.co.ma_go.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail

/**
 * kind 0 hands the map to AppboxStoreDetailFragment.onStoreMapReady. Any other value requires
 * fragment to be a StoreDetailFragment, or the cast fails.
 */
class MapReadyAction(
        val storeLatLng : LatLng,
        val storeDetail : AppboxStoreDetail,
        val fragment    : AppboxStoreDetailFragment,
        val kind        : kotlin.Int
) : c3.d {
    override fun a(map : c3.b_2) {
        when (kind) {
            0 -> AppboxStoreDetailFragment.onStoreMapReady(storeLatLng, storeDetail, fragment, map)
            else -> {
                val storeDetailFr = fragment as StoreDetailFragment
                // 地図のUIの設定を変更---------------------------------------------------------------
                try {
                    (map.b().a as d3.e_2).m()
                } catch (e : RemoteException) {
                    // The RemoteException is rethrown wrapped, so a failure stops the rest of this
                    // setup.
                    throw f1.c_2(e)
                }
                map.b().h(false)
                try {
                    (map.b().a as d3.e_2).s()
                } catch (e : RemoteException) {
                    throw f1.c_2(e)
                }
                map.b().i(false)
                try {
                    (map.b().a as d3.e_2).q()
                } catch (e : RemoteException) {
                    throw f1.c_2(e)
                }
                map.b().g()
                map.b().b(false)
                map.b().f()
                // ピンの設定
                map.e(StoreMapListener())
                val mk = e3.b_2()
                mk.l(storeLatLng)
                mk.b = storeDetail.storeName
                map.a(mk)
                // カメラの設定をする
                map.c(r2.a_2.D(storeLatLng, storeDetailFr.requireContext().resources.getInteger(R.integer.appbox_store_detail_default_zoom)))
            }
        }
    }

}
