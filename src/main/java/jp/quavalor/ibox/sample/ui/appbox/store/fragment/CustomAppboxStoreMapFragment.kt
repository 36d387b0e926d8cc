/*
 * Customizes the SDK's store map screen so that it searches for stores around the map's camera
 * center and shows each result both as a marker and as a page in a horizontal pager.
 * triggerRequest clears the old markers and pages, reads the camera target and sends a store list
 * request with this fragment as the callback. onLoadResponse fills the map and pager, or shows a
 * snackbar when the list is empty, and onLoadError offers a reload. Touching the map shows the
 * "search here" view, and tapping it hides the view and starts a new request. startLocationRequest
 * centers the camera on the current location before it searches.
 */
package jp.quavalor.ibox.sample.ui.appbox.store.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.snackbar.Snackbar

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.toMarkerOption
import jp.quavalor.appbox.store.sdk.model.AppboxStoreList
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListApiParameters
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreMapFragment
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreMapActivity
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreSearchActivity

import app.store.adapters.StoreMapPagerAdapter

/**
 * 地図検索画面 Fragment.
 */
class CustomAppboxStoreMapFragment : AppboxStoreMapFragment() {

    typealias StoreClickHandler = (AppboxStoreListData) -> Unit
    typealias FavoriteClickHandler = (AppboxStoreListData, Boolean) -> Unit

    /**
     * The null check on activity comes first, so that requireContext is not called after the
     * fragment has been detached, because requireContext would throw.
     */
    override fun callStoreSearch() {
        if(activity != null) {
            startActivity(Intent(requireContext(), CustomAppboxStoreSearchActivity::class.java))
        }
    }

    /**
     * When the list is empty, the method returns before it touches markers or the adapter. The
     * indefinite snackbar is stored in snackBar and stays on screen until it is dismissed
     * elsewhere.
     */
    override fun onLoadResponse(appboxStoreList: AppboxStoreList) {
        if(appboxStoreList.storeList.isEmpty()) {
            // 結果が空
            snackBar = Snackbar.make(rootView!!, R.string.appbox_store_map_empty, Snackbar.LENGTH_INDEFINITE)
            snackBar?.show()
            return
        }

        // 結果をマップにセット
        for(store: AppboxStoreListData in appboxStoreList.storeList) googleMap.addMarker(
            store.toMarkerOption(defaultMarkerHue)
        )?.let { markers.add(it) }

        // 結果を ViewPager にセット
        adapter.addAll(appboxStoreList.storeList)

        // 先頭の店舗を選択
        super.onPagerItemSelected(INITIAL_INDEX)

        // ViewPagerのOffscreenPageLimit を設定する
        val currentCount = appboxStoreList.storeList.size
        // The offscreen page limit is the resource value capped by the result count. With a
        // resource value of 3, two stores give 2 and ten stores give 3.
        val defaultPageLimit = resources.getInteger(R.integer.appbox_store_map_pager_offscreen_page_limit)
        viewPager.offscreenPageLimit = if(currentCount > defaultPageLimit) defaultPageLimit else currentCount
    }

    /**
     * Clearing the old markers and pages first keeps a new search from mixing with the previous
     * results, because onLoadResponse only appends.
     */
    override fun triggerRequest() {
        // マーカーとリストのリセット
        super.removeMarkers()
        adapter.clear()

        // 中心を取得
        val target: LatLng = googleMap.cameraPosition.target
        // リクエストを作成
        val params = AppboxStoreListApiParameters().apply {
            this.latitude = target.latitude
            this.longitude = target.longitude
            // The search radius and the result limit both come from integer resources, so they can
            // be tuned without changing this code.
            this.searchRadius = requireContext().resources.getInteger(R.integer.appbox_store_map_search_radius)
            this.limit = requireContext().resources.getInteger(R.integer.appbox_store_map_search_limit)
        }
        // リクエストを行う
        AppboxStoreClient.getStoreList(requireContext(), params, this)
    }

    /**
     * The padding is (window width − 2 × item margin − item width) / 2, in pixels and truncated.
     * For example, 1080, a margin of 16 and an item width of 800 give (1080 − 32 − 800) / 2 = 124.
     */
    override fun calculatePagerPadding(): Int {
        return ((AppboxCoreUtil.getWindowWidth().toFloat()
            - (resources.getDimension(R.dimen.appbox_store_map_pager_item_horizontal_margin) * 2)
            - resources.getDimension(R.dimen.appbox_store_map_item_width))/2).toInt()
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun iniLayout() {
        // Map 初期設定
        val mapFragment: SupportMapFragment = childFragmentManager.findFragmentById(R.id.appbox_store_map_map) as SupportMapFragment
        // The map arrives asynchronously, and the callback is routed through the overridable
        // onMapReady.
        mapFragment.getMapAsync { onMapReady(it) }

        // 検索ボタン設定
        rootView?.let {
            it.findViewById<TextView>(R.id.appbox_store_map_search_view).setOnClickListener { _: View? ->
                callStoreSearch()
            }
            // searchHereView must be assigned here, before the touch listener below and
            // onClickSearchHere use it.
            searchHereView = it.findViewById(R.id.appbox_store_map_search_here)
            searchHereView.setOnClickListener { onClickSearchHere() }
            // 地図へのタッチを検知する
            it.findViewById<View>(R.id.appbox_store_map_event_detector).setOnTouchListener { _, _ ->
                searchHereView.visibility = View.VISIBLE
                // Returning false leaves the touch unconsumed, so showing the button does not
                // block the view's normal touch handling.
                false
            }
        }

        // ViewPager など初期化
        adapter = StoreMapPagerAdapter(requireContext(), arrayListOf(), useFavoriteSdk, ::onClickStore, ::onClickFavoriteIcon)
        // The same padding goes on both sides, so the selected page sits centered in the window.
        val initialPadding: Int = calculatePagerPadding()
        viewPager.setPadding(initialPadding, 0, initialPadding, 0)
        viewPager.addOnPageChangeListener(onPageChangeListener)
        // 最後にアダプター
        viewPager.adapter = adapter
    }

    override fun onCameraIdle() {
        super.onCameraIdle()
    }

    override fun onClickFavoriteIcon(store: AppboxStoreListData, makeFavorite: Boolean) {
        super.onClickFavoriteIcon(store, makeFavorite)
    }

    /**
     * This logs a tracking event each time it runs, including when the reload action in
     * onLoadError calls it. It hides the button until the map is touched again.
     */
    override fun onClickSearchHere() {
        // トラックビューイベント
        AppboxTrackEventStore.mapSearch(requireContext())
        searchHereView.visibility = View.GONE
        triggerRequest()
    }

    override fun onClickStore(store: AppboxStoreListData) {
        super.onClickStore(store)
    }

    /**
     * The response is handed to super on the UI thread, because this method may be called from any
     * thread.
     */
    override fun onComplete(response: AppboxStoreListResponse) {
        AppboxCoreUtil.runOnUiThread { super.onComplete(response) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_store_map_fragment, container, false)
    }

    override fun onError(e: AppboxError?) {
        super.onError(e)
    }

    override fun onLoadError(e: AppboxError?) {
        // The reload action goes through onClickSearchHere, so a retry also logs a map search
        // event and clears the previous results.
        snackBar = Snackbar.make(rootView!!, R.string.appbox_store_list_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .also {
                it.setAction(R.string.appbox_store_reload) { onClickSearchHere() }
            }
        snackBar?.show()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        super.onMapReady(googleMap)
    }

    override fun onMarkerClick(clickedMarker: Marker): Boolean {
        return super.onMarkerClick(clickedMarker)
    }

    override fun onPagerItemSelected(position: Int) {
        super.onPagerItemSelected(position)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onReturnFromStoreDetail() {
        super.onReturnFromStoreDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun removeMarkers() {
        super.removeMarkers()
    }

    /**
     * This casts the host to CustomAppboxStoreMapActivity and would throw under any other
     * activity. A null location only refreshes the location UI and sends no request. A located
     * result moves the camera first, so triggerRequest reads the new center. Errors are ignored.
     */
    override fun startLocationRequest() {
        if(activity == null) return
        val mapActivity = activity as CustomAppboxStoreMapActivity
        mapActivity.requestLocation(object : AppboxAsyncCallback<Location?> {
                override fun onComplete(nowLocation: Location?) {
                    if(nowLocation == null) {
                        AppboxCoreUtil.runOnUiThread { updateLocationUi() }
                    } else {
                        AppboxCoreUtil.runOnUiThread {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(nowLocation.latitude, nowLocation.longitude)))
                            triggerRequest()
                        }
                    }
                }

                override fun onError(e: AppboxError?) { /* do nothing */ }
            }, true
        )
    }

    @SuppressLint("MissingPermission")
    override fun updateLocationUi() {
        super.updateLocationUi()
    }

    companion object {

        /**
         * This is the pager position selected after every successful load.
         */
        const val INITIAL_INDEX: Int = 0

    }

}
