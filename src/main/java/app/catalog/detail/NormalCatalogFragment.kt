/*
 * Shows a catalog entry in the normal layout, with a swipeable image pager and a page indicator.
 * The title, description, favorite checkbox and goods item list come from catalogDetailResponse.
 * showCatalog fills all of these and ends by calling loadCategoryNames, which asks
 * AppboxCatalogCategoryClient for the names of the entry's category ids. The names are not put on
 * any view here: the callback hands them, with the fragment and a code, to DispatchRunnable on the
 * UI thread.
 */
package app.catalog.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import app.catalog.ui.NormalImageListAdapter

import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogCategoryClient
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailNormalFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable
import jp.quavalor.ibox.sample.ui.appbox.catalog.view.CustomAppboxCatalogGoodsItemListView
import jp.quavalor.ibox.sample.ui.appbox.catalog.view.CustomAppboxCatalogPageIndicator

class NormalCatalogFragment : AppboxCatalogDetailNormalFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.appbox_catalog_detail_normal_fragment, container, false)
    }

    override fun onClickFavorite(
        response: AppboxCatalogGoodsDetailResponse,
        favorite: Boolean
    ) {
        super.onClickFavorite(response, favorite)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showCatalog() {
        rootView.findViewById<ViewPager2>(R.id.appbox_catalog_detail_normal_image_view_pager)
            .let {
                val context = requireContext()
                val imageUrls = catalogDetailResponse.imageUrls
                // The adapter gets its own ArrayList copy of the URLs, not the response's
                // collection.
                it.adapter = NormalImageListAdapter(
                    context,
                    ArrayList(imageUrls)
                )
                val pageIndicator = rootView.findViewById<CustomAppboxCatalogPageIndicator>(
                    R.id.appbox_catalog_pageIndicator
                )

                // The indicator only shows for two or more images. For example, with 3 URLs it
                // gets a count of 3, and swiping to the second page sends position 1 to
                // setSelectedPage. With 0 or 1 URLs it is hidden.
                if (catalogDetailResponse.imageUrls.size > 1) {
                    pageIndicator.setPageCount(catalogDetailResponse.imageUrls.size)
                    // Update the page number when the image is swiped
                    it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            pageIndicator.setSelectedPage(position)
                        }
                    })
                } else {
                    pageIndicator.visibility = View.GONE
                }
            }
        rootView.findViewById<TextView>(R.id.appbox_catalog_detail_title_text_view).text =
            catalogDetailResponse.title
        rootView.findViewById<TextView>(R.id.appbox_catalog_detail_description_text_view).text =
            catalogDetailResponse.description

        // Check if the sdk supports the favorite feature.
        if (AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())) {
            // The checked state is set before the listener is attached, so showing the stored
            // favorite does not call onClickFavorite; only later changes do.
            rootView.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).also {
                it.isChecked = catalogDetailResponse.isFavorite
                it.setOnCheckedChangeListener { _, isChecked ->
                    onClickFavorite(catalogDetailResponse, isChecked)
                }
            }
        } else {
            // Hide the favorite button.
            rootView.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).visibility =
                View.GONE
        }

        // The safe call skips the goods item list if the layout has no view with this id.
        rootView.findViewById<CustomAppboxCatalogGoodsItemListView>(R.id.appbox_catalog_detail_goods_item_layout)
            ?.applyGoodsItemList(catalogDetailResponse)

        // Convert the category id. list to a list of category names and display them.
        val categoryIds = catalogDetailResponse.categoryIds
        // asList wraps the id array as a List without copying it.
        loadCategoryNames(categoryIds.asList())
    }

    /**
     * Names come back through the callback, not as a return value, so showCatalog has already
     * returned when they arrive.
     */
    override fun loadCategoryNames(categoryIds: List<Int>) {
        AppboxCatalogCategoryClient.getCategoryNameList(
            requireContext(),
            categoryIds,
            object : AppboxAsyncCallback<List<String>> {
                override fun onComplete(result: List<String>?) {
                    @Suppress("UNCHECKED_CAST")
                    val labels = result as List<String>
                    // The labels are passed on through runOnUiThread so that any view work they
                    // lead to runs on the UI thread.
                    AppboxCoreUtil.runOnUiThread(DispatchRunnable(this@NormalCatalogFragment, 15, labels))
                }

                // Failures are ignored, and no category names are shown.
                override fun onError(e: AppboxError?) {
                }
            }
        )
    }
}
