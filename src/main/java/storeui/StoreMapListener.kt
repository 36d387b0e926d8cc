package storeui

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * 店舗詳細の地図のピンのタップを消費し、地図の既定の動作をさせない.
 */
class StoreMapListener : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean = true
}
