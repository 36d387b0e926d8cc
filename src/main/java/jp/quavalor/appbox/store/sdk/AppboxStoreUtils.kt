/*
 * Helpers for the store search and map screens. They build spinner and search-list rows, check
 * location settings and permissions, read the default map center, and create an intent that opens
 * a store's coordinates in a map search. Every text and default value comes from string resources
 * looked up by name at run time through the private getString.
 */
package jp.quavalor.appbox.store.sdk

import androidx.core.content.ContextCompat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri

import androidx.annotation.Keep

import com.google.android.gms.maps.model.LatLng

import jp.quavalor.appbox.store.sdk.model.AppboxStoreCity
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefecture
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem.ItemType

@Keep
class AppboxStoreUtils {

    @Keep
    companion object {

        /**
         * These are names of string resources, not the texts themselves; getString resolves them
         * against the app's package.
         */
        private const val APPBOX_STORE_SEARCH_SPINNER_UNSELECTED = "appbox_store_search_spinner_unselected"
        private const val APPBOX_STORE_SEARCH_ITEM_SELECT_CITY = "appbox_store_search_item_select_city"
        private const val APPBOX_STORE_SEARCH_ITEM_HISTORY = "appbox_store_search_item_history"

        private const val APPBOX_STORE_MAP_DEFAULT_LATITUDE = "appbox_store_map_default_latitude"
        private const val APPBOX_STORE_MAP_DEFAULT_LONGITUDE = "appbox_store_map_default_longitude"

        private const val GOOGLE_MAP_URI = "https://www.google.com/maps/search/?api=1&query=%s,%s"

        /**
         * 市区町村のスピナー用アイテムリストを生成します.
         */
        fun createCitySpinnerItems(context: Context, itemList: List<AppboxStoreCity>): List<PrefectureAdapterItem> {
            return arrayListOf<PrefectureAdapterItem>().apply {

                // The first row is the unselected placeholder with a null code, so row i + 1 holds
                // itemList[i].
                add(PrefectureAdapterItem(null, getString(context, APPBOX_STORE_SEARCH_SPINNER_UNSELECTED)))

                addAll(itemList.map { it.toItem() })
            }
        }

        /**
         * 都道府県のスピナー用アイテムリストを生成します.
         */
        fun createPrefectureSpinnerItems(context: Context, itemList: List<AppboxStorePrefecture>): List<PrefectureAdapterItem> {
            return arrayListOf<PrefectureAdapterItem>().apply {

                // Same layout as the city spinner: the placeholder is at index 0, followed by the
                // prefectures in the given order.
                add(PrefectureAdapterItem(null, getString(context, APPBOX_STORE_SEARCH_SPINNER_UNSELECTED)))

                addAll(itemList.map { it.toItem() })
            }
        }

        /**
         * サーチアイテム画面のリストアイテムを生成します.
         */
        fun createSearchItems(context: Context, keyword: String): List<AppboxStoreSearchItem> {
            // Rows come in a fixed order: the typed keyword, the select-city entry, the history
            // heading, and then each saved history entry in the order getSearchHistory returns
            // them.
            return arrayListOf<AppboxStoreSearchItem>().apply {

                add(
                        AppboxStoreSearchItem().apply {
                            this.itemType = ItemType.KEYWORD
                            this.label = keyword
                        }
                )

                add(
                        AppboxStoreSearchItem().apply {
                            this.itemType = ItemType.SELECT_CITY
                            this.label = getString(context, APPBOX_STORE_SEARCH_ITEM_SELECT_CITY)
                        }
                )

                add(
                        AppboxStoreSearchItem().apply {
                            this.itemType = ItemType.HISTORY_LABEL
                            this.label = getString(context, APPBOX_STORE_SEARCH_ITEM_HISTORY)
                        }
                )

                addAll(
                        AppboxStoreDataClient.getSearchHistory(context).map { it.toSearchItem() }
                )
            }
        }

        /**
         * GPSがONになっているかチェックします.
         */
        fun isLocationEnabled(context: Context): Boolean {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider counts, so location from the network provider alone gives
            // false.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        /**
         * アプリに位置情報のパーミッションが与えられているかチェックします.
         */
        fun hasLocationPermission(context: Context): Boolean {
            // Either the fine or the coarse permission is enough.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * アプリのデフォルト位置情報を取得します.
         */
        fun getDefaultMapCenter(context: Context): LatLng {
            val latitude = getString(context, APPBOX_STORE_MAP_DEFAULT_LATITUDE).toDouble()
            val longitude = getString(context, APPBOX_STORE_MAP_DEFAULT_LONGITUDE).toDouble()
            return LatLng(latitude, longitude)
        }

        /**
         * Google Mapで店舗の位置を表示するIntentを生成します.
         */
        fun createStoreDetailMapIntent(latitude: Double, longitude: Double): Intent {
            // %s formats each Double with toString, so the decimal point does not depend on the
            // locale; 35.68 and 139.76 give the query 35.68,139.76.
            return Intent(Intent.ACTION_VIEW, Uri.parse(String.format(GOOGLE_MAP_URI, latitude, longitude)))
        }

        /** リソースから文字列を取得します */
        private fun getString(
            context: Context,
            name: String
        ): String {
            val resources = context.resources
            // getIdentifier returns 0 for an unknown name, and getString then throws
            // Resources.NotFoundException.
            return resources.getString(
                    resources.getIdentifier(name, "string", context.packageName)
            )
        }
    }
}
