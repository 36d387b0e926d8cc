/*
 * Shows one store's details: the store ID comes from the fragment arguments, and the detail is
 * fetched through AppboxStoreClient unless it was restored from saved state. Both the network path
 * and the restore path end in onLoadResponse, which fills the image, name, info list, address,
 * favorite checkbox, category labels and map from appboxStoreDetail. Async callbacks post to the
 * UI thread and drop their result if the fragment has no context. rootView must be assigned in
 * onViewCreated before onLoadResponse, onLoadError or initStoreMap run.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar

import jp.quavalor.appbox.content.ui.view.AppboxCategoryLabelsView
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxStoreCategoryClient
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.AppboxStoreFavoriteClient
import jp.quavalor.appbox.store.sdk.AppboxStoreUtils
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse
import jp.quavalor.appbox.store.ui.view.AppboxInfoSectionItemListView

/**
 * 店舗詳細画面を表示するフラグメント.
 * @constructor デフォルトコンストラクタ.
 */
open class AppboxStoreDetailFragment : Fragment(), AppboxAsyncCallback<AppboxStoreDetailResponse> {

    /**
     * Null until the request completes or a saved copy is restored; it is saved in
     * onSaveInstanceState so that recreation can skip the request.
     */
    open var appboxStoreDetail: AppboxStoreDetail? = null

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: ViewGroup

    /**
     * Only null arguments trigger the exception; a Bundle without the key makes getInt return 0,
     * so storeId becomes 0.
     */
    val storeId: Int by lazy {
        arguments?.getInt(KEY_STORE_ID)
            ?: throw IllegalArgumentException("店舗 ID が付与されていません")
    }

    /**
     * Evaluated once on first access and needs an attached context, since requireContext throws
     * otherwise.
     */
    val useFavoriteSdk: Boolean by lazy {
        AppboxStoreFavoriteClient.canUseFavoriteSdk(requireContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored detail lets onViewCreated render it directly without another request.
        if (savedInstanceState != null) {
            appboxStoreDetail =
                savedInstanceState.getParcelable(KEY_STORE_DETAIL)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null detail is stored as null, so the next creation falls back to triggerRequest.
        outState.putParcelable(KEY_STORE_DETAIL, appboxStoreDetail)
    }

    /**
     * Hook for subclasses that runs after rootView is set and before any data arrives.
     */
    open fun initLayout() {
        // 表示は onLoadResponse() で行う
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as ViewGroup
        initLayout()
        // Either branch eventually calls onLoadResponse, directly or via the onComplete callback.
        if (appboxStoreDetail == null) {
            triggerRequest()
        } else {
            onLoadResponse()
        }
    }

    open fun triggerRequest() {
        // Passes this fragment as the callback, so the result arrives in onComplete or onError.
        AppboxStoreClient.getStoreDetail(requireContext(), storeId, this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with disappear in onPause so that tracking brackets each visible period for this
        // storeId.
        AppboxTrackEventStore.appear(requireContext(), storeId)
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventStore.disappear(requireContext(), storeId)
    }

    open fun onLoadError(error: AppboxError?) {
        // LENGTH_INDEFINITE keeps the message up until the user presses close, which finishes the
        // host activity.
        val snackbar = Snackbar.make(
            rootView,
            R.string.appbox_store_list_loading_error_message,
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar.setAction(R.string.appbox_store_close) { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, view))
            activity?.finish()
        }
        snackbar.show()
    }

    open fun onLoadResponse() {
        // Nothing is rendered while no detail is available.
        val detail = appboxStoreDetail ?: return

        // The local copy is captured by the category callback below, so that callback uses this
        // view even if it runs later.
        val rootView = this.rootView

        val storeImageView =
            rootView.findViewById<NetworkImageView>(R.id.appbox_store_detail_store_image_view)
        storeImageView.setStatefulScaleType(ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_INSIDE)
        storeImageView.setImageUrl(detail.imageUrl, R.drawable.ic_noimage)

        val storeNameText =
            rootView.findViewById<TextView>(R.id.appbox_store_detail_store_name_text_view)
        storeNameText.text = detail.storeName

        val infoSectionItemListView =
            rootView.findViewById<AppboxInfoSectionItemListView>(R.id.appbox_store_detail_info_section_item_list_view)
        infoSectionItemListView.setInfoSectionItemList(detail)

        val addressText =
            rootView.findViewById<TextView>(R.id.appbox_store_detail_address_text_view)
        // The layout may omit the address view, so it is null-checked; the favorite icon and the
        // other views are not.
        if (addressText != null) {
            addressText.text = detail.address
            addressText.setOnClickListener { view ->
                EventAction.setLambdaAction(arrayOf<Any?>(this, detail, view))
                onClickAddress(detail)
            }
        }

        if (useFavoriteSdk) {
            val favoriteIcon = rootView.findViewById<CheckBox>(R.id.appbox_store_detail_favorite_icon)
            // isChecked is set before the listener is attached, so the initial state does not fire
            // add or delete calls.
            favoriteIcon.isChecked = detail.isFavorite
            favoriteIcon.setOnCheckedChangeListener { _, isChecked -> onClickFavoriteIcon(detail, isChecked) }
        } else {
            val favoriteIcon = rootView.findViewById<CheckBox>(R.id.appbox_store_detail_favorite_icon)
            favoriteIcon.visibility = View.GONE
        }

        val categoryIds = detail.categoryIds
        // Category names load asynchronously; on error the labels view is left untouched.
        AppboxStoreCategoryClient.getCategoryNameList(
            requireContext(),
            categoryIds,
            object : AppboxAsyncCallback<List<String>> {
                override fun onComplete(t: List<String>) {
                    AppboxCoreUtil.runOnUiThread {
                        // Skips the update if the captured view no longer reports a context.
                        if (rootView.context == null) return@runOnUiThread
                        val categoryLabelsView =
                            rootView.findViewById<AppboxCategoryLabelsView>(R.id.appbox_store_category_labels_view)
                        categoryLabelsView.setLabels(t)
                    }
                }

                override fun onError(error: AppboxError?) {
                    // ignore
                }
            })

        initStoreMap(detail)
        // The root view is shown only after every section has been filled.
        rootView.visibility = View.VISIBLE
    }

    open fun onClickAddress(appboxStoreDetail: AppboxStoreDetail) {
        // If no installed app can handle the map intent, startActivity throws and a toast is shown
        // instead.
        try {
            val intent = AppboxStoreUtils.createStoreDetailMapIntent(appboxStoreDetail.latitude, appboxStoreDetail.longitude)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.appbox_store_open_map_error, Toast.LENGTH_SHORT).show()
        }
    }

    open fun initStoreMap(appboxStoreDetail: AppboxStoreDetail) {
        // A resource flag lets a build hide the whole map container instead of loading the map.
        val disableMapFeature = resources.getBoolean(R.bool.appbox_store_disable_map_feature)
        if (disableMapFeature) {
            val mapContainer = rootView.findViewById<ViewGroup>(R.id.appbox_store_detail_map_container)
            mapContainer.visibility = View.GONE
        } else {
            val mapFragment =
                childFragmentManager.findFragmentById(R.id.appbox_store_detail_map_fragment) as SupportMapFragment
            val position = LatLng(appboxStoreDetail.latitude, appboxStoreDetail.longitude)
            // Every control and gesture is switched off, so the map acts as a static preview
            // centered on the store.
            mapFragment.getMapAsync { googleMap ->
                googleMap.uiSettings.isCompassEnabled = false
                googleMap.uiSettings.isRotateGesturesEnabled = false
                googleMap.uiSettings.isTiltGesturesEnabled = false
                googleMap.uiSettings.isScrollGesturesEnabled = false
                googleMap.uiSettings.isMapToolbarEnabled = false
                googleMap.uiSettings.isZoomControlsEnabled = false
                googleMap.uiSettings.isMyLocationButtonEnabled = false
                googleMap.uiSettings.isZoomGesturesEnabled = false
                // Returning true consumes marker clicks, suppressing the default camera move and
                // info window.
                googleMap.setOnMarkerClickListener { true }
                val markerOptions = MarkerOptions()
                markerOptions.position(position)
                markerOptions.title(appboxStoreDetail.storeName)
                googleMap.addMarker(markerOptions)
                // The integer resource is converted to a float zoom level, for example 15 becomes
                // 15f.
                val defaultZoom = requireContext().resources.getInteger(R.integer.appbox_store_detail_default_zoom)
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, defaultZoom.toFloat())
                googleMap.moveCamera(cameraUpdate)
            }
        }
    }

    open fun onClickFavoriteIcon(
        store: AppboxStoreDetail,
        status: Boolean
    ) {
        // A checked state adds the store to favorites and an unchecked state removes it, keyed by
        // store.storeId, not by the fragment's storeId.
        if (status) {
            // お気に入り追加
            AppboxStoreFavoriteClient.addFavorite(requireContext(), store.storeId)
        } else {
            // お気に入り削除
            AppboxStoreFavoriteClient.deleteFavorite(requireContext(), store.storeId)
        }
    }

    override fun onComplete(response: AppboxStoreDetailResponse) {
        // The result may arrive off the main thread; a null context means the fragment is
        // detached, so the response is dropped.
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            appboxStoreDetail = response.appboxStoreDetail
            onLoadResponse()
        }
    }

    override fun onError(error: AppboxError?) {
        // Uses the same detach guard as onComplete, so the snackbar is never built without an
        // attached fragment.
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            onLoadError(error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appbox_store_detail_fragment, container, false)
    }

    companion object {
        /**
         * Argument key for the store ID, read by storeId.
         */
        const val KEY_STORE_ID = "KEY_STORE_ID"
        /**
         * Saved-state key for the parcelable detail.
         */
        const val KEY_STORE_DETAIL = "KEY_STORE_DETAIL"

        @JvmStatic
        fun newInstance(storeId: Int): AppboxStoreDetailFragment {
            val f = AppboxStoreDetailFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_STORE_ID, storeId)
            f.arguments = bundle
            return f
        }
    }
}
