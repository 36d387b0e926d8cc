/*
 * Lays out catalog goods as a grid of cells whose size and spacing come from dimension resources.
 * createBlockLayout inflates one cell per goods item, fills in its image, title and description,
 * and tags the cell with its goods. The tag is how getItemViewByGoodsId later finds a cell. When
 * the favorite SDK is in use, each cell's checkbox reports changes through onFavoriteChange.
 * updateFavoriteStatus sets a checkbox from outside while interceptFavoriteEvent is raised. The
 * click and favorite hooks and getColumnSize only delegate to the base class.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogSectionGridLayout
import jp.quavalor.appbox.core.sdk.view.NetworkImageView

class CustomAppboxCatalogSectionGridLayout constructor(
    context: Context,
    attributeSet: AttributeSet?
) : AppboxCatalogSectionGridLayout(
    context, attributeSet
) {

    /**
     * The cell is inflated without being attached, so adding it to the grid is left to the caller.
     */
    override fun createBlockLayout(goods: AppboxCatalogGoods): View {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.appbox_catalog_list_item_parallel, this, false)

        // 画像の表示
        view.findViewById<NetworkImageView>(R.id.appbox_catalog_list_item_image_view).apply {
            setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
            setImageUrl(goods.thumbnailImageUrl, R.drawable.img_no_image)
        }

        // タイトルの表示
        view.findViewById<TextView>(R.id.appbox_catalog_list_item_title_textview).apply {
            text = goods.title
        }

        // 詳細文の表示
        view.findViewById<TextView>(R.id.appbox_catalog_list_item_body_textview).apply {
            text = goods.description
        }

        // お気に入りアイコンの表示
        if (useFavoriteSdk) {
            view.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).apply {
                isChecked = goods.isFavorite
                // The listener captures this cell's goods, so a toggle always reports the goods
                // the cell was built for.
                setOnCheckedChangeListener { _, checked ->
                    onFavoriteChange(goods, checked)
                }
            }
        } else {
            // With the favorite SDK off, the checkbox is hidden and no listener is attached, so
            // favorite changes never fire from this cell.
            view.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).visibility = View.GONE
        }

        // タグ付け
        view.tag = goods

        // The tag set just above is the only link from a cell back to its goods. Without it,
        // getItemViewByGoodsId can never find the cell.
        return view
    }

    override fun getColumnSize(): Int = super.getColumnSize()

    /**
     * Both size getters return pixels converted from dimen resources, so item height and margin
     * follow screen density.
     */
    override fun getItemHeight(): Int {
        return context.resources.getDimensionPixelSize(
            R.dimen.appbox_catalog_section_item_height
        )
    }

    override fun getItemMargin(): Int {
        return context.resources.getDimensionPixelSize(
            R.dimen.appbox_catalog_grid_layout_margin
        )
    }

    override fun onClickElement(goods: AppboxCatalogGoods) {
        super.onClickElement(goods)
    }

    override fun onFavoriteChange(goods: AppboxCatalogGoods, isChecked: Boolean) {
        super.onFavoriteChange(goods, isChecked)
    }

    /**
     * 表示部品の商品IDからレイアウトを取得する
     * @param goodsId 商品ID
     * @return View 表示しているviewの1つ。 (存在しない場合はnull)
     */
    override fun getItemViewByGoodsId(goodsId: Int): View? {
        var result: View? = null
        // All children are scanned and the last match wins, so duplicate goodsIds resolve to the
        // later cell. Children with a null tag are skipped, but any non-null tag must be an
        // AppboxCatalogGoods or the cast throws.
        children.forEach { view ->
            if (view.tag != null && (view.tag as AppboxCatalogGoods).goodsId == goodsId) {
                result = view
            }
        }
        return result
    }

    /**
     * 表示部品のお気に入りステータスを更新する
     * @param goodsId 商品ID
     * @param isChecked お気に入りステータス
     */
    override fun updateFavoriteStatus(goodsId: Int, isChecked: Boolean) {
        // An unknown goodsId, or a cell without the checkbox, returns quietly without touching the
        // flag.
        val view = getItemViewByGoodsId(goodsId)?.findViewById<CheckBox>(
            R.id.appbox_catalog_list_favorite_icon
        ) ?: return

        // チェック変更中はお気に入りイベントを抑止する
        interceptFavoriteEvent = true

        // CompoundButton notifies its listener only when the state actually changes, so setting
        // the value it already has triggers nothing.
        view.isChecked = isChecked

        // The flag is lowered right after the single change so that user toggles are reported
        // again.
        interceptFavoriteEvent = false
    }

}
