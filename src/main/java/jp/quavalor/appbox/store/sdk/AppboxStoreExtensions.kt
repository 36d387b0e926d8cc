/*
 * Extension functions that convert store SDK models into map, spinner and search-list objects.
 * Store list entries become marker options and coordinates, and cities and prefectures become
 * spinner items holding code and name. Saved search histories become history rows, and an in-store
 * check's display-type text is mapped to a DisplayType constant.
 */
package jp.quavalor.appbox.store.sdk

import androidx.annotation.Keep

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Locale

import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheck
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCity
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefecture
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem.ItemType

@Keep
fun AppboxStoreListData.toMarkerOption(type: Float): MarkerOptions {
    // The marker takes the store's coordinates through toLatLng and its name as the title; type is
    // passed as the default marker's hue.
    return MarkerOptions().apply {
        position(this@toMarkerOption.toLatLng())
        title(this@toMarkerOption.name)
        icon(BitmapDescriptorFactory.defaultMarker(type))
    }
}

@Keep
fun AppboxInstoreCheck.displayTypeOf(): DisplayType {
    return try {
        // Locale.ROOT keeps the upper-casing independent of the device language. A null display
        // type becomes "NONE", and text that names no constant throws inside valueOf and also
        // falls back to NONE.
        DisplayType.valueOf(this.displayType?.uppercase(Locale.ROOT) ?: "NONE")
    } catch (e: IllegalArgumentException) {
        DisplayType.NONE
    }
}

@Keep
fun AppboxStoreCity.toItem(): PrefectureAdapterItem {
    return PrefectureAdapterItem(this.code, this.name)
}

@Keep
fun AppboxStorePrefecture.toItem(): PrefectureAdapterItem {
    return PrefectureAdapterItem(this.code, this.name)
}

@Keep
fun AppboxStoreListData.toLatLng(): LatLng {
    return LatLng(this.latitude, this.longitude)
}

@Keep
fun AppboxStoreSearchHistory.toSearchItem(): AppboxStoreSearchItem {
    // Every history row gets ItemType.HISTORY and its history type as searchType, and only the
    // fields that type uses are copied.
    return when (this.typeOf()) {
        AppboxStoreSearchHistory.Type.PREFECTURE -> {
            AppboxStoreSearchItem().apply {
                this.prefectureCode = this@toSearchItem.prefectureCode
                this.prefectureName = this@toSearchItem.prefectureName
                this.label = this.prefectureName
                this.itemType = ItemType.HISTORY
                this.searchType = AppboxStoreSearchHistory.Type.PREFECTURE
            }
        }
        AppboxStoreSearchHistory.Type.CITY -> {
            AppboxStoreSearchItem().apply {
                this.prefectureCode = this@toSearchItem.prefectureCode
                this.prefectureName = this@toSearchItem.prefectureName
                this.cityCode = this@toSearchItem.cityCode
                this.cityName = this@toSearchItem.cityName
                // Names are joined with no separator, so prefecture "A" and city "B" give the
                // label "AB".
                this.label = this.prefectureName + this.cityName
                this.itemType = ItemType.HISTORY
                this.searchType = AppboxStoreSearchHistory.Type.CITY
            }
        }
        AppboxStoreSearchHistory.Type.KEYWORD -> {
            AppboxStoreSearchItem().apply {
                this.keyword = this@toSearchItem.keyword
                this.label = this.keyword
                this.itemType = ItemType.HISTORY
                this.searchType = AppboxStoreSearchHistory.Type.KEYWORD
            }
        }
        else -> {
            // Any other history type gives an item holding only its default values.
            AppboxStoreSearchItem()
        }
    }
}
