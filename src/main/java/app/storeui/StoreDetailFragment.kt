/*
 * Store detail screen built on the SDK detail fragment. Once a detail is available, onLoadResponse
 * fills in the image, name, info items, address, favorite checkbox, category labels and map, then
 * makes the root view visible. onComplete and onError are not handled inline: each is wrapped in a
 * DispatchRunnable and posted with AppboxCoreUtil.runOnUiThread. Category names come from a second
 * asynchronous call whose result is again posted to the UI thread, and any failure of that call is
 * ignored. The map is skipped when a boolean resource disables it, and address taps open an
 * external map app.
 */
package app.storeui

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.startup.listeners.ActionClickListener
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.store.sdk.AppboxStoreCategoryClient
import jp.quavalor.appbox.store.sdk.AppboxStoreUtils
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment
import jp.quavalor.ibox.sample.ui.appbox.store.view.CustomAppboxInfoSectionItemListView

class StoreDetailFragment : AppboxStoreDetailFragment() {

    companion object {
        const val REQUEST_CODE = 0
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.appbox_store_detail_fragment, container, false)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun initStoreMap(appboxStoreDetail: AppboxStoreDetail) {
        // When the resource flag disables maps, the whole container is hidden and the map fragment
        // is never asked for a map. Otherwise the layout's SupportMapFragment loads its map
        // asynchronously, and a MapReadyAction receives it along with the store's latitude and
        // longitude, the detail and this fragment.
        if (resources.getBoolean(R.bool.appbox_store_disable_map_feature)) {
            rootView
                    .findViewById<ViewGroup>(R.id.appbox_store_detail_map_container)
                    .visibility = View.GONE
            return
        }
        (childFragmentManager
                .findFragmentById(R.id.appbox_store_detail_map_fragment) as SupportMapFragment).getMapAsync(
                jp.quavalor.appbox.store.ui.fragment.MapReadyAction(
                        LatLng(appboxStoreDetail.latitude, appboxStoreDetail.longitude),
                        appboxStoreDetail,
                        this@StoreDetailFragment,
                        1
                )
        )
    }

    override fun onClickFavoriteIcon(store: AppboxStoreDetail, isFavorite: Boolean) {
        super.onClickFavoriteIcon(store, isFavorite)
    }

    override fun onClickAddress(appboxStoreDetail: AppboxStoreDetail) {
        try {
            // If no installed app handles the map Intent, startActivity throws
            // ActivityNotFoundException, which is turned into a short toast instead of a crash.
            val intent = AppboxStoreUtils.createStoreDetailMapIntent(appboxStoreDetail.latitude, appboxStoreDetail.longitude)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.appbox_store_open_map_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onLoadResponse() {
        // Returns early while no detail has been loaded, so nothing below runs on null data.
        val storeDetail = appboxStoreDetail ?: return

        // If rootView is null, the whole fill-in is skipped and the view keeps its previous state.
        rootView?.let {
            val storeImageView = it.findViewById<NetworkImageView>(R.id.appbox_store_detail_store_image_view)
            storeImageView.setStatefulScaleType(ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_INSIDE)
            storeImageView.setImageUrl(storeDetail.imageUrl, R.drawable.appbox_placeholder_none)

            it.findViewById<TextView>(R.id.appbox_store_detail_store_name_text_view).text =
                    storeDetail.storeName
            it.findViewById<CustomAppboxInfoSectionItemListView>(
                    R.id.appbox_store_detail_info_section_item_list_view
            ).setInfoSectionItemList(
                    storeDetail
            )

            val addressTextView =
                    it.findViewById<TextView>(R.id.appbox_store_detail_address_text_view)
            // The null check lets a layout without an address view skip both the text and its
            // click handler.
            if (addressTextView != null) {
                addressTextView.text = storeDetail.address
                addressTextView.setOnClickListener(app.appbox.ClickDispatcher(this, 26, storeDetail))
            }

            // When the favorite SDK is not in use, the checkbox is hidden. When it is in use,
            // isChecked is set before the change listener is attached, so on a first fill the
            // initial value does not reach the listener.
            if (useFavoriteSdk) {
                val favoriteCheckBox =
                        it.findViewById<CheckBox>(
                                R.id.appbox_store_detail_favorite_icon
                        )
                favoriteCheckBox.isChecked = storeDetail.isFavorite
                favoriteCheckBox
                        .setOnCheckedChangeListener(jp.quavalor.appbox.catalog.ui.adapter.FavoriteCheckListener(this, 17, storeDetail))
            } else {
                it.findViewById<CheckBox>(
                        R.id.appbox_store_detail_favorite_icon
                ).visibility = View.GONE
            }

            // Category ids are resolved to names asynchronously, and the result is applied through
            // runOnUiThread with a CategoryLabelsTask that holds the root view.
            AppboxStoreCategoryClient.getCategoryNameList(
                requireContext(),
                storeDetail.categoryIds,
                object : AppboxAsyncCallback<List<String>> {
                    override fun onError(e: AppboxError?) {
                        // ignore.
                    }

                    override fun onComplete(categoryList: List<String>) {
                        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.store.ui.fragment.CategoryLabelsTask(
                            it,
                            categoryList,
                            1
                        ))
                    }
                }
            )

            // The map is set up after the text content and may hide its own container if maps are
            // disabled.
            initStoreMap(storeDetail)

            // The root view is made visible only after every field above has been set.
            rootView?.visibility = View.VISIBLE
        }
    }

    override fun onLoadError(e: AppboxError?) {
        // The indefinite snackbar stays until its close action is tapped; ActionClickListener
        // receives 1 and this fragment.
        Snackbar.make(rootView, R.string.appbox_store_list_loading_error_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.appbox_store_close, ActionClickListener(1, this))
                .show()
    }

    override fun onError(e: AppboxError?) {
        // Both callbacks are posted to the UI thread as a DispatchRunnable holding this fragment,
        // a numeric argument and the error or response.
        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(this, 28, e))
    }

    override fun onComplete(response: AppboxStoreDetailResponse) {
        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable(this, 26, response))
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initLayout() {
        super.initLayout()
    }
}
