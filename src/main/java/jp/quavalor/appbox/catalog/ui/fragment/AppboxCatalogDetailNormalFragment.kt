/*
 * Shows a goods detail that was already fetched and handed in through the arguments as a
 * Parcelable. After the view is created, showCatalog fills an image pager and its page indicator,
 * the title, the description, the favorite checkbox and the goods item list. It then requests the
 * category names for the goods' category ids. Toggling the checkbox adds or deletes the favorite
 * through the favorite client. Category labels are set on the UI thread when the names arrive, and
 * a failed lookup leaves them untouched.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogCategoryClient
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailNormaImageAdapter
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogGoodsItemListView
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogPageIndicator
import jp.quavalor.appbox.catalog.ui.view.AppboxCategoryLabelsView
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError

/**
 * 比較的通常カタログの表示に近い詳細Fragment
 */
open class AppboxCatalogDetailNormalFragment : Fragment() {

    /**
     * ルートのView
     */
    lateinit var rootView: ViewGroup

    /**
     * カタログの詳細レスポンス
     *
     */
    val catalogDetailResponse: AppboxCatalogGoodsDetailResponse by lazy {
        (arguments?.getParcelable<AppboxCatalogGoodsDetailResponse>(KEY_CATALOG_GOODS))
            ?: throw IllegalArgumentException("パラメータが不正です")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appbox_catalog_detail_normal_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before showCatalog because every view lookup there goes through rootView.
        rootView = view as ViewGroup
        showCatalog()
    }

    /**
     * カタログを表示する
     */
    open fun showCatalog() {
        val viewPager = rootView.findViewById<ViewPager2>(R.id.appbox_catalog_detail_normal_image_view_pager)
        // The adapter gets its own ArrayList copy of the image URL list from the response.
        viewPager.adapter = AppboxCatalogDetailNormaImageAdapter(requireContext(), ArrayList(catalogDetailResponse.imageUrls))

        val pageImageAdapter = rootView.findViewById<AppboxCatalogPageIndicator>(R.id.appbox_catalog_pageIndicator)
        // With three URLs, the indicator gets a page count of 3 and follows each swipe. With one
        // URL or none, it is hidden and no page callback is registered.
        if (catalogDetailResponse.imageUrls.size > 1) {
            pageImageAdapter.setPageCount(catalogDetailResponse.imageUrls.size)
            // 画像が変わったタイミングでインジケータを更新
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    // ViewPager2 reports a zero-based position, which is passed straight to the
                    // indicator.
                    pageImageAdapter.setSelectedPage(position)
                }
            })
        } else {
            // 画像が1枚であればPageIndicatorは非表示に
            pageImageAdapter.visibility = View.GONE
        }
        rootView.findViewById<TextView>(R.id.appbox_catalog_detail_title_text_view).text =
            catalogDetailResponse.title
        rootView.findViewById<TextView>(R.id.appbox_catalog_detail_description_text_view).text =
            catalogDetailResponse.description
        // The checkbox only appears when the favorite SDK is usable; otherwise it is hidden and
        // never wired.
        if (AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())) {
            val favoriteCheckBox = rootView.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon)
            // The initial state is set before the listener is attached, so restoring the saved
            // favorite flag does not trigger an add or delete call.
            favoriteCheckBox.isChecked = catalogDetailResponse.isFavorite
            favoriteCheckBox.setOnCheckedChangeListener { _, isChecked ->
                onClickFavorite(catalogDetailResponse, isChecked)
            }
        } else {
            val favoriteCheckBox = rootView.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon)
            favoriteCheckBox.visibility = View.GONE
        }

        // 商品リスト
        rootView.findViewById<AppboxCatalogGoodsItemListView>(R.id.appbox_catalog_detail_goods_item_layout)
            ?.applyGoodsItemList(catalogDetailResponse)

        // カテゴリ
        val categoryIds = catalogDetailResponse.categoryIds
        // Category names are fetched separately because the response carries only the category
        // ids.
        loadCategoryNames(categoryIds.asList())
    }

    /**
     * カテゴリ一覧の表示
     *
     * @param categoryIds カテゴリID一覧
     */
    open fun loadCategoryNames(categoryIds: List<Int>) {
        AppboxCatalogCategoryClient.getCategoryNameList(
            requireContext(),
            categoryIds,
            object: AppboxAsyncCallback<List<String>> {

                override fun onComplete(response: List<String>) {
                    // The callback thread is not guaranteed, so updating the labels view is posted
                    // to the UI thread.
                    AppboxCoreUtil.runOnUiThread {
                        val categoryLabelView = rootView.findViewById<AppboxCategoryLabelsView>(R.id.appbox_catalog_category_labels_view)
                        categoryLabelView.setLabels(response)
                    }
                }

                // Lookup failures are ignored, so the labels view keeps whatever the layout
                // inflated.
                override fun onError(error: AppboxError?) {
                }
            })
    }

    /**
     * お気に入りボタンを押した時のイベント
     *
     * @param item 表示しているカタログ情報
     * @param isFavorite ボタンを押した後のお気に入りフラグ
     */
    open fun onClickFavorite(item: AppboxCatalogGoodsDetailResponse, isFavorite: Boolean) {
        // isFavorite is the checkbox state after the tap: checked sends an add for the goods id,
        // and unchecked sends a delete.
        if (isFavorite) {
            AppboxCatalogFavoriteClient.addFavorite(requireContext(), item.goodsId)
        } else {
            AppboxCatalogFavoriteClient.deleteFavorite(requireContext(), item.goodsId)
        }
    }

    companion object {

        const val KEY_CATALOG_GOODS = "KEY_CATALOG_GOODS"

        /**
         * [AppboxCatalogDetailNormalFragment]のインスタンスを返す
         */
        @JvmStatic
        fun newInstance(response: AppboxCatalogGoodsDetailResponse): AppboxCatalogDetailNormalFragment {
            // The whole response travels as a Parcelable under KEY_CATALOG_GOODS, and
            // catalogDetailResponse reads it back lazily. Without it, that property throws on
            // first access.
            val bundle = Bundle().apply {
                putParcelable(KEY_CATALOG_GOODS, response)
            }
            return AppboxCatalogDetailNormalFragment().apply {
                arguments = bundle
            }
        }
    }
}
