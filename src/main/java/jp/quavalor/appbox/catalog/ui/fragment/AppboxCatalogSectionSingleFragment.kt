package jp.quavalor.appbox.catalog.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.iterator
import androidx.fragment.app.Fragment

import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogListApiParameters
import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * Provides a base fragment that is able to load and show the catalog items of one category as a single list.
 *
 * Please override [initLayout], [onLoadResponse], [onLoadError], [createItemView], [onClickClickCatalogGoods]
 * [getItemViewByGoodsId], [onReturnFromCatalogDetail]
 * in order to add some UIs and customize UIs.
 */
open class AppboxCatalogSectionSingleFragment : Fragment(), AppboxAsyncCallback<AppboxCatalogGoodsListResponse> {

    var interceptFavoriteEvent: Boolean = false
    /**
     * Throws if there are no arguments; a missing key yields 0 from getInt.
     */
    val itemCount: Int by lazy {
            (arguments ?: throw IllegalArgumentException("アイテム件数を指定してください"))
                .getInt(KEY_ITEM_COUNT)
        }
    val categoryId: Int by lazy {
            (arguments ?: throw IllegalArgumentException("カテゴリーIDを指定してください"))
                .getInt(KEY_CATEGORY_ID)
        }
    /**
     * These views need rootView assigned in onViewCreated first; earlier access throws
     * UninitializedPropertyAccessException.
     */
    val errorLayout: ViewGroup get() =
        rootView.findViewById(R.id.appbox_catalog_error_layout)
    val emptyResultLayout: View get() =
        rootView.findViewById(R.id.appbox_catalog_section_empty_layout)
    val progressBar: ProgressBar get() =
            rootView.findViewById(R.id.appbox_catalog_progressbar)
    val catalogLayout: ViewGroup get() =
        rootView.findViewById(R.id.appbox_catalog_section_single_main_layout)

    lateinit var rootView: ViewGroup
    var selectedCatalogId: Int = 0
    lateinit var inflater: LayoutInflater

    /**
     * Registered in the property initializer, so it runs while the fragment is being created, as
     * registerForActivityResult requires. The result code and data are ignored; every return from
     * the detail screen runs the refresh.
     */
    val startCatalogDetailForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromCatalogDetail()
    }

    companion object {
        /**
         * アイテム件数を指定するパラメータのキー
         */
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"
        /**
         * カテゴリーIDを指定するためのパラメータのキー
         */
        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"

        /**
         * [AppboxCatalogSectionSingleFragment] のインスタンスを生成します。
         *
         * @param categoryId カテゴリーID。
         * @param itemCount 取得する件数。
         */
        @JvmStatic
        fun newInstance(categoryId: Int, itemCount: Int): AppboxCatalogSectionSingleFragment {
            return AppboxCatalogSectionSingleFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CATEGORY_ID, categoryId)
                    putInt(KEY_ITEM_COUNT, itemCount)
                }
            }
        }
    }

    /**
     * Overrides this function to customize the view for each catalog item.
     * You can use some catalog item info stored in the [catalogGoods] parameter.
     * The returned view is tagged with [catalogGoods] so that [getItemViewByGoodsId] can find it.
     */
    open fun createItemView(catalogGoods: AppboxCatalogGoods): ViewGroup {
        // The parent is passed only to build layout params; the view is attached later by
        // onLoadResponse.
        val view = inflater.inflate(R.layout.appbox_catalog_list_item, catalogLayout, false)
        view.findViewById<TextView>(R.id.appbox_catalog_list_item_title_textview).text = catalogGoods.title
        view.findViewById<TextView>(R.id.appbox_catalog_list_item_body_textview).text = catalogGoods.description
        val networkImageView = view.findViewById<NetworkImageView>(R.id.appbox_catalog_list_item_image_view)
        networkImageView.setStatefulScaleType(
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
        )
        networkImageView.setImageUrl(catalogGoods.thumbnailImageUrl, R.drawable.ic_noimage)

        val useFav = AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())
        if (useFav) {
            val favCheckBox = view.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon)
            favCheckBox.isChecked = catalogGoods.isFavorite
            // This also fires on changes made from code, which is why updateFavoriteStatus sets
            // interceptFavoriteEvent.
            favCheckBox.setOnCheckedChangeListener { _, isChecked ->
                onClickFavorite(catalogGoods, isChecked)
            }
        } else {
            view.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).visibility = View.GONE
        }

        view.setOnClickListener { clickedView ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, catalogGoods, clickedView))
            onClickClickCatalogGoods(catalogGoods)
        }
        // The tag is what getItemViewByGoodsId matches on, so overrides must keep it.
        view.tag = catalogGoods
        // Throws ClassCastException if a customized item layout has a root that is not a
        // ViewGroup.
        return view as ViewGroup
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept for createItemView, which inflates item views after the response arrives.
        this.inflater = inflater
        return inflater.inflate(R.layout.appbox_catalog_section_single_fragment, container, false)
    }

    /**
     * Overrides this function to customize user interactions for the screen.
     * This function is called within onViewCreated function, before loading the API,
     * so you can override the progressBar layout here.
     *
     * Please always make sure to call this implementation on your override sub-classes.
     */
    open fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_catalog_reload_button).setOnClickListener { clickedView ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, clickedView))
            triggerRequest()
        }
    }

    /**
     * Overrides this function to implement some favorite button actions.
     * This function is called within onCheckedChanged event callback of the CheckBox view.
     */
    open fun onClickFavorite(item: AppboxCatalogGoods, isFavorite: Boolean) {
        // Set only by updateFavoriteStatus while it syncs the check box from the server value.
        if (interceptFavoriteEvent) return
        if (isFavorite) {
            AppboxCatalogFavoriteClient.addFavorite(requireContext(), item.goodsId)
        } else {
            AppboxCatalogFavoriteClient.deleteFavorite(requireContext(), item.goodsId)
        }
    }

    /**
     * Overrides this function to implement some favorite button actions.
     * This function is called within [onReturnFromCatalogDetail] and checks the favorite status
     * of the catalog item that was opened last.
     */
    open fun checkFavoriteStatus() {
        // When favourites are unavailable, selectedCatalogId is left as it was.
        if (!AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())) return
        // Copy the id and reset the field before the async call, so the callback uses the item
        // that was opened even if the field changes meanwhile.
        val catalogId = selectedCatalogId
        selectedCatalogId = 0

        AppboxCatalogFavoriteClient.checkFavoriteStatus(requireContext(), catalogId, object : AppboxAsyncCallback<Boolean> {
            override fun onComplete(result: Boolean) {
                AppboxCoreUtil.runOnUiThread {
                    // if the fragment is destroyed, return the process immediately
                    context ?: return@runOnUiThread
                    updateFavoriteStatus(catalogId, result)
                }
            }

            // On error the check box keeps its current state.
            override fun onError(appboxError: AppboxError) = Unit
        })
    }

    /**
     * Overrides this function to implement some favorite button actions.
     * This function updates the favorite check box of the item view for [catalogId]
     * without triggering [onClickFavorite].
     */
    open fun updateFavoriteStatus(catalogId: Int, isFavorite: Boolean) {
        val goodsView = getItemViewByGoodsId(catalogId) ?: return
        val favCheckBox = goodsView.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon) ?: return

        // The flag is raised only while the box is changed from code, so the checked-change
        // listener reaches onClickFavorite, which returns early and sends no add or delete
        // request. It must be lowered again, or every later tap by the user is ignored.
        interceptFavoriteEvent = true
        favCheckBox.isChecked = isFavorite
        interceptFavoriteEvent = false
    }

    /**
     * Overrides this function to customize the action performed on the click of some catalog goods.
     * Please always make sure to call this implementation in order to pass back the target catalogId
     * to [selectedCatalogId] field.
     */
    open fun onClickClickCatalogGoods(item: AppboxCatalogGoods) {
        // Stored before launching so checkFavoriteStatus knows which item to re-check when the
        // detail screen returns.
        selectedCatalogId = item.goodsId
        startCatalogDetailForResult.launch(AppboxCatalogUiManager.getDetailViewIntent(requireContext(), item.goodsId))
    }

    /**
     * Overrides this function to customize the refresh action on returning to the screen.
     *
     * This function is called when the catalog detail screen returns a result.
     */
    open fun onReturnFromCatalogDetail() {
        checkFavoriteStatus()
    }

    /**
     * Gets catalogLayout view, and returns the catalog item view for the specified catalogId.
     *
     * This function is called internally from [updateFavoriteStatus].
     */
    open fun getItemViewByGoodsId(goodsId: Int): View? {
        // Children without a tag are skipped. Any other tag must be an AppboxCatalogGoods, or the
        // cast throws. If the same goods id appears more than once, the last view wins.
        return catalogLayout.iterator().asSequence().lastOrNull { v -> v.tag?.let {
            (it as AppboxCatalogGoods).goodsId == goodsId } ?: false
        }
    }

    /**
     * Overrides this function to implement some procedures triggered on error result delivery of the API request.
     * This function is called within onError internal function.
     */
    open fun onLoadError(e: AppboxError?) {
        // do nothing
    }

    /**
     * Overrides this function to implement some procedures triggered on success result delivery of the API request.
     * This function is called within onComplete internal function.
     */
    open fun onLoadResponse(response: AppboxCatalogGoodsListResponse) {
        // A reload replaces the items shown before.
        catalogLayout.removeAllViews()
        if (response.goods.isEmpty()) {
            emptyResultLayout.visibility = View.VISIBLE
        } else {
            val itemMarginPx = resources.getDimensionPixelSize(R.dimen.appbox_catalog_list_layout_margin)
            val paddingPx = resources.getDimensionPixelSize(R.dimen.appbox_catalog_padding_xl)

            response.goods.forEach { goods ->
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val itemView = createItemView(goods)
                // Each item gets its own LayoutParams, with horizontal padding on both sides and
                // spacing only below.
                params.setMargins(paddingPx, 0, paddingPx, itemMarginPx)
                itemView.layoutParams = params
                catalogLayout.addView(itemView)
            }
        }
    }

    /**
     * Called when the API response of the request started by [triggerRequest] has arrived.
     */
    override fun onComplete(response: AppboxCatalogGoodsListResponse) {
        // The callback may arrive off the main thread; views are touched only on the UI thread.
        AppboxCoreUtil.runOnUiThread {
            // if the fragment is destroyed, return the process immediately
            context ?: return@runOnUiThread

            // Hidden before the hook so an override of onLoadResponse can show them again.
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            // if the fragment is destroyed, return the process immediately
            context ?: return@runOnUiThread

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
            onLoadError(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before initLayout and triggerRequest, which use the views.
        rootView = view as ViewGroup

        // initLayout runs first so that overrides can replace the progress bar before the request
        // shows it.
        initLayout()
        triggerRequest()
    }

    /**
     * Starts the API request that loads the catalog items of the category.
     *
     * This function is called internally within onViewCreated function and by the reload button.
     *
     * If you want to reload the API result on user interaction later, you can call this function in the Fragment code.
     */
    open fun triggerRequest() {
        // initialize the screen
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        emptyResultLayout.visibility = View.GONE

        // gets catalogs
        val params = AppboxCatalogListApiParameters().apply {
            // Always fetches from the start, limited to itemCount items of this one category.
            this.offset = 0
            this.limit = itemCount
            this.categoryIds = listOf(categoryId)
        }
        AppboxCatalogClient.getCatalogGoodsList(requireContext(), params, this)
    }
}
