/*
 * Shows stores near a map position as markers on a Google map, with a horizontally paged card list
 * kept in step with them. The setup runs in order: onViewCreated stores rootView, iniLayout wires
 * the views and asks for the map, and onMapReady sets a default camera before asking the activity
 * for the device location. A location moves the camera and calls triggerRequest, which searches
 * around the camera target; the result comes back through the companion forwarders to
 * onLoadResponse, which adds markers and cards in list order. Dragging the map reveals a button
 * that repeats the search at the new centre, and returning from a store's detail screen rechecks
 * that store's favorite state.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.snackbar.Snackbar

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.AppboxStoreFavoriteClient
import jp.quavalor.appbox.store.sdk.AppboxStoreUtils
import jp.quavalor.appbox.store.sdk.toMarkerOption
import jp.quavalor.appbox.store.sdk.model.AppboxStoreList
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListApiParameters
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.ui.AppboxStoreMapActivity
import jp.quavalor.appbox.store.ui.AppboxStoreSearchActivity
import jp.quavalor.appbox.store.ui.AppboxStoreUiManager
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreMapPagerAdapter

/**
 * Fragment class for [AppboxStoreMapActivity]
 */
open class AppboxStoreMapFragment :
    Fragment(),
    GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener, AppboxAsyncCallback<AppboxStoreListResponse> {

    /**
     * Set only in onMapReady, so every method that reads it must run after the map is ready or it
     * throws on the uninitialized lateinit.
     */
    lateinit var googleMap: GoogleMap

    /**
     * Assigned in onViewCreated; views, snackbars and the pager are all found or anchored through
     * it.
     */
    lateinit var rootView: ViewGroup
    /**
     * Read from rootView, which is only set in onViewCreated. Reading this earlier throws on the
     * uninitialized lateinit.
     */
    val viewPager: ViewPager get() = rootView.findViewById<ViewPager>(R.id.appbox_store_map_view_pager)
    /**
     * Created empty in iniLayout; triggerRequest clears it and onLoadResponse fills it with the
     * same stores that get markers.
     */
    lateinit var adapter: AppboxStoreMapPagerAdapter
    lateinit var searchHereView: View

    /**
     * Markers in the order the stores were added; a pager position and a marker are matched by
     * their index in this list.
     */
    val markers = ArrayList<Marker>()
    /**
     * Holds the latest indefinite snackbar so forwardComplete can dismiss it when a store list
     * arrives.
     */
    var snackBar: Snackbar? = null
    /**
     * Id of the store whose detail screen was opened last; zero means none is pending, and
     * checkFavoriteStatus resets it to zero.
     */
    var selectedStoreId: Int = 0

    /**
     * True only while a finger is down on the touch detector, so a camera that goes idle during a
     * drag reveals the search-here button.
     */
    var isMapFigured = false

    /**
     * The three lazy values need a context, so they must not be read before the fragment is
     * attached.
     */
    val defaultMarkerHue by lazy { requireContext().resources.getInteger(R.integer.appbox_store_map_marker_hue).toFloat() }
    val selectedMarkerHue by lazy { requireContext().resources.getInteger(R.integer.appbox_store_map_marker_hue_selected).toFloat() }
    val useFavoriteSdk by lazy { AppboxStoreFavoriteClient.canUseFavoriteSdk(requireContext()) }

    val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Selecting a page by swipe, or by setCurrentItem from a marker click, restyles the
        // markers through onPagerItemSelected.
        override fun onPageSelected(position: Int) = onPagerItemSelected(position)

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Registered while the fragment is constructed, which the activity result API requires to
     * happen before the fragment is created; any result, whatever its code, leads to a favorite
     * check.
     */
    val startStoreDetailForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromStoreDetail()
    }

    /**
     * Override [Fragment.onCreateView]
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_store_map_fragment, container, false)
    }

    /**
     * Override [Fragment.onViewCreated]
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated layout root must be a ViewGroup or this cast throws.
        rootView = view as ViewGroup
        iniLayout()
    }

    /**
     * Override [Fragment.onResume]
     */
    override fun onResume() {
        super.onResume()
        AppboxTrackEventStore.mapAppear(requireContext())
    }

    /**
     * Override [Fragment.onPause]
     */
    override fun onPause() {
        super.onPause()
        AppboxTrackEventStore.mapDisappear(requireContext())
    }

    /**
     * Called when the map camera becomes idle.
     */
    override fun onCameraIdle() {
        // Clearing the flag here means one drag reveals the button at most once until the next
        // touch down.
        if (isMapFigured) {
            searchHereView.visibility = View.VISIBLE
            isMapFigured = false
        }
    }

    /**
     * Called when a marker on the map is clicked.
     */
    override fun onMarkerClick(clickedMarker: Marker): Boolean {
        // Moving the pager fires onPageSelected, which highlights the clicked marker; returning
        // false also keeps the map's default marker click handling.
        markers.forEachIndexed { index, marker ->
            if (clickedMarker == marker) {
                viewPager.setCurrentItem(index, true)
            }
        }

        return false
    }

    /**
     * Override [AppboxAsyncCallback.onComplete]
     */
    override fun onComplete(response: AppboxStoreListResponse) {
        // The store client may answer off the main thread, so the result is posted to the UI
        // thread before any view is touched.
        AppboxCoreUtil.runOnUiThread { forwardComplete(this@AppboxStoreMapFragment, response) }
    }

    /**
     * Override [AppboxAsyncCallback.onError]
     */
    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread { forwardError(this@AppboxStoreMapFragment, error) }
    }

    open fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        // The camera starts at the configured default centre and zoom until a device location
        // arrives.
        updateLocationUi()

        val defaultCenter = AppboxStoreUtils.getDefaultMapCenter(requireContext())
        val defaultZoom = requireContext().resources.getInteger(R.integer.appbox_store_map_default_zoom).toFloat()
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(defaultCenter, defaultZoom)
        googleMap.moveCamera(cameraUpdate)

        googleMap.setOnCameraIdleListener(this@AppboxStoreMapFragment)
        googleMap.setOnMarkerClickListener(this@AppboxStoreMapFragment)

        // With location services off, no location request is made, so no store search starts until
        // the user acts.
        if (!AppboxStoreUtils.isLocationEnabled(requireContext())) {
            snackBar = Snackbar.make(rootView, R.string.appbox_store_map_location_disabled, Snackbar.LENGTH_INDEFINITE)
            snackBar?.show()
        } else {
            startLocationRequest()
        }
    }

    /**
     * Raises the selected marker above the others, shows its info window, gives it the selected
     * hue and pans to it; every other marker is reset. For example, selecting index 2 of 4
     * highlights markers[2] and resets 0, 1 and 3.
     */
    open fun onPagerItemSelected(selectedIndex: Int) {
        markers.forEachIndexed { index, marker ->
            if (index == selectedIndex) {
                marker.zIndex = 1.0f
                marker.showInfoWindow()
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(selectedMarkerHue))
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.position))
            } else {
                marker.zIndex = 0.0f
                marker.hideInfoWindow()
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(defaultMarkerHue))
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    open fun iniLayout() {
        // The map is a child fragment found by id in the inflated layout; the map callback fires
        // later, so googleMap is not ready when this method returns.
        val mapFragment = childFragmentManager.findFragmentById(R.id.appbox_store_map_map) as SupportMapFragment
        mapFragment.getMapAsync { onMapReady(it) }

        rootView.findViewById<TextView>(R.id.appbox_store_map_search_view)
            .setOnClickListener { forwardSearchClick(this@AppboxStoreMapFragment, it) }

        searchHereView = rootView.findViewById<View>(R.id.appbox_store_map_search_here).apply {
            setOnClickListener { forwardSearchHereClick(this@AppboxStoreMapFragment, it) }
        }

        // Touches on this overlay record the drag state, and the overlay's own onTouchEvent result
        // decides whether the touch is consumed.
        rootView.findViewById<View>(R.id.appbox_store_map_event_detector).setOnTouchListener { view, event ->
            forwardMapTouch(this@AppboxStoreMapFragment, view, event)
        }

        // The adapter calls back through these method references when a card or its favorite icon
        // is tapped.
        adapter = AppboxStoreMapPagerAdapter(requireContext(), ArrayList(), useFavoriteSdk, ::onClickStore, ::onClickFavoriteIcon)

        // Runs after the adapter is built, because iniViewPager hands that adapter to the pager.
        iniViewPager()
    }

    @SuppressLint("MissingPermission")
    open fun updateLocationUi() {
        val isLocationEnabled: Boolean
        // The my-location layer and its button follow the current location permission each time
        // this runs.
        if (AppboxStoreUtils.hasLocationPermission(requireContext())) {
            isLocationEnabled = true
            googleMap.isMyLocationEnabled = true
        } else {
            isLocationEnabled = false
            googleMap.isMyLocationEnabled = false
        }

        googleMap.uiSettings.isMyLocationButtonEnabled = isLocationEnabled

        // The map's own my-location button is found by a tag, and its RelativeLayout parameters
        // are changed to pin it to the bottom.
        val myLocationView = rootView.findViewWithTag<View>(getString(R.string.appbox_store_map_my_location_button_tag))
        val rlp = myLocationView.layoutParams as RelativeLayout.LayoutParams
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        myLocationView.layoutParams = rlp

        googleMap.uiSettings.isMapToolbarEnabled = false
    }

    private fun iniViewPager() {
        viewPager.apply {
            val padding = calculatePagerPadding()
            setPadding(padding, 0, padding, 0)
            addOnPageChangeListener(onPageChangeListener)
            setAdapter(this@AppboxStoreMapFragment.adapter)
        }
    }

    /**
     * Side padding that centres one card and lets its neighbours peek in. For example, a 1080 px
     * window, 16 px margins (32 total) and an 800 px card give (1080 - 32 - 800) / 2 = 124 px on
     * each side.
     */
    open fun calculatePagerPadding(): Int {
        val windowWidth = AppboxCoreUtil.getWindowWidth()
        val pagerMargin = resources.getDimension(R.dimen.appbox_store_map_pager_item_horizontal_margin) * 2
        val itemWidth = resources.getDimension(R.dimen.appbox_store_map_item_width)

        return ((windowWidth - pagerMargin - itemWidth) / 2).toInt()
    }

    open fun triggerRequest() {
        // Old markers and cards are cleared before the request, so a failed or empty search leaves
        // the map without results.
        removeMarkers()
        adapter.clear()
        val cameraPosition: CameraPosition = googleMap.cameraPosition
        // The search is centred on the camera target, so callers move the camera first.
        val latLng = cameraPosition.target
        val param = AppboxStoreListApiParameters().apply {
            latitude = latLng.latitude
            longitude = latLng.longitude
            searchRadius = requireContext().resources.getInteger(R.integer.appbox_store_map_search_radius)
            limit = requireContext().resources.getInteger(R.integer.appbox_store_map_search_limit)
        }
        AppboxStoreClient.getStoreList(requireContext(), param, this)
    }

    open fun removeMarkers() {
        markers.forEach { marker ->
            marker.remove()
        }
        markers.clear()
    }

    /**
     * Nothing happens if the fragment has no activity; the callback posts each outcome to the UI
     * thread.
     */
    open fun startLocationRequest() {
        (activity as AppboxStoreMapActivity?)?.requestLocation(
            object : AppboxAsyncCallback<Location?> {
                override fun onComplete(location: Location?) {
                    // A null location shows the disabled message and starts no search. Otherwise
                    // the camera move and the store request that follows it are posted to the UI
                    // thread.
                    if (location == null) {
                        AppboxCoreUtil.runOnUiThread { forwardLocationDisabled(this@AppboxStoreMapFragment) }
                    } else {
                        AppboxCoreUtil.runOnUiThread { forwardLocationComplete(this@AppboxStoreMapFragment, location) }
                    }
                }

                override fun onError(error: AppboxError?) {
                    AppboxCoreUtil.runOnUiThread { forwardLocationDisabled(this@AppboxStoreMapFragment) }
                }
            },
            true
        )
    }

    open fun callStoreSearch() {
        // Skips the launch when the fragment is no longer attached, since requireContext would
        // throw.
        if (activity == null) {
            return
        }
        val intent = AppboxStoreSearchActivity.createIntent(requireContext())
        startActivity(intent)
    }

    open fun onLoadResponse(appboxStoreList: AppboxStoreList) {
        // An empty list shows a message and adds nothing, leaving the map cleared by
        // triggerRequest.
        if (appboxStoreList.storeList.isEmpty()) {
            snackBar = Snackbar.make(rootView, R.string.appbox_store_map_empty, Snackbar.LENGTH_INDEFINITE)
            snackBar?.show()
            return
        }

        appboxStoreList.storeList.forEach {
            googleMap.addMarker(it.toMarkerOption(defaultMarkerHue))?.let { marker -> markers.add(marker) }
        }

        adapter.addAll(appboxStoreList.storeList)

        // The first store is highlighted as soon as results load, before any swipe.
        onPagerItemSelected(0)
        val itemSize = appboxStoreList.storeList.size
        val offScreenLimit = requireContext().resources.getInteger(R.integer.appbox_store_map_pager_offscreen_page_limit)
        // The offscreen limit is the smaller of the store count and the configured limit: with a
        // limit of 5, three stores give 3 and eight give 5.
        viewPager.setOffscreenPageLimit(if (itemSize > offScreenLimit) offScreenLimit else itemSize)
    }

    open fun onLoadError(error: AppboxError?) {
        snackBar = Snackbar.make(rootView, R.string.appbox_store_list_loading_error_message, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.appbox_store_reload) { forwardRetryClick(this, it) }
        snackBar?.show()
    }

    open fun checkFavoriteStatus() {
        if (!useFavoriteSdk) {
            return
        }

        // The id is copied and reset before the async call, so a later return from the detail
        // screen does not check the same store again.
        val refIdToCheck = selectedStoreId
        selectedStoreId = 0

        AppboxStoreClient.checkFavoriteStatus(
            requireContext(),
            refIdToCheck,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(isFavorite: Boolean) =
                    AppboxCoreUtil.runOnUiThread {
                        handleFavoriteStatus(this@AppboxStoreMapFragment, refIdToCheck, isFavorite)
                    }

                // A failed check leaves the card's favorite state as it was.
                override fun onError(error: AppboxError) {
                    // NO OP
                }
            }
        )
    }

    open fun onClickStore(store: AppboxStoreListData) {
        // Remembered so the favorite state of this store can be refreshed when its detail screen
        // returns.
        selectedStoreId = store.id

        val intent = AppboxStoreUiManager.getDetailViewIntent(requireContext(), store.id)
        startStoreDetailForResult.launch(intent)
    }

    open fun onClickFavoriteIcon(store: AppboxStoreListData, isFavorite: Boolean) {
        // The flag is the state the user just chose, so true adds the favorite and false removes
        // it.
        if (isFavorite) {
            AppboxStoreFavoriteClient.addFavorite(requireContext(), store.id)
        } else {
            AppboxStoreFavoriteClient.deleteFavorite(requireContext(), store.id)
        }
    }

    open fun onClickSearchHere() {
        AppboxTrackEventStore.mapSearch(requireContext())
        // The button hides until the next drag reveals it again.
        searchHereView.visibility = View.GONE
        triggerRequest()
    }

    open fun onReturnFromStoreDetail() {
        checkFavoriteStatus()
    }

    companion object {
        /**
         * Each forwarder passes its arguments to EventAction.setLambdaAction before calling the
         * fragment method it stands for.
         */
        fun forwardSearchHereClick(fragment: AppboxStoreMapFragment, view: View) {
            EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
            fragment.onClickSearchHere()
        }

        fun forwardMapTouch(fragment: AppboxStoreMapFragment, view: View, event: MotionEvent): Boolean {
            EventAction.setLambdaAction(arrayOf<Any?>(fragment, view, event))
            when (event.action) {
                MotionEvent.ACTION_DOWN -> fragment.isMapFigured = true
                // Any other action leaves the flag as it is, so movement during a drag keeps it
                // true.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.isMapFigured = false
                else -> {
                    // NO OP
                }
            }
            return view.onTouchEvent(event)
        }

        @JvmStatic fun forwardSearchClick(fragment: AppboxStoreMapFragment, view: View) {
            EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
            fragment.callStoreSearch()
        }

        @JvmStatic fun forwardRetryClick(fragment: AppboxStoreMapFragment, view: View) {
            EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
            fragment.triggerRequest()
        }

        fun forwardComplete(fragment: AppboxStoreMapFragment, response: AppboxStoreListResponse) {
            // A callback that arrives after the fragment has detached does nothing, because
            // building a snackbar or reading resources would need a context.
            if (fragment.context == null) {
                return
            }

            fragment.snackBar?.dismiss()
            val appboxStoreList = response.appboxStoreList
            fragment.onLoadResponse(appboxStoreList)
        }

        fun forwardError(fragment: AppboxStoreMapFragment, error: AppboxError?) {
            if (fragment.context == null) {
                return
            }

            fragment.onLoadError(error)
        }

        fun handleFavoriteStatus(
            fragment: AppboxStoreMapFragment,
            refId: Int,
            isFavorite: Boolean
        ) {
            if (fragment.context == null) {
                return
            }

            // Only the card whose store id matches refId is updated by the adapter.
            fragment.adapter.updateFavoriteStatus(refId, isFavorite)
        }

        fun forwardLocationComplete(fragment: AppboxStoreMapFragment, location: Location) {
            if (fragment.context == null) {
                return
            }

            val latLng = LatLng(location.latitude, location.longitude)
            val cameraUpdate = CameraUpdateFactory.newLatLng(latLng)
            // The camera is moved before triggerRequest because the request reads the camera
            // target as its search centre.
            fragment.googleMap.moveCamera(cameraUpdate)
            fragment.triggerRequest()
        }

        fun forwardLocationDisabled(fragment: AppboxStoreMapFragment) {
            if (fragment.context == null) {
                return
            }

            // Reached when the location is null or the request fails; the indefinite message stays
            // until a later store result dismisses it.
            fragment.snackBar = Snackbar.make(fragment.rootView, R.string.appbox_store_map_location_disabled, Snackbar.LENGTH_INDEFINITE)
            fragment.snackBar?.show()
        }
    }
}
