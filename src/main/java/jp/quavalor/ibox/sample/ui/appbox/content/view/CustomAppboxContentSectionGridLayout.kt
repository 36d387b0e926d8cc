/*
 * Fills a grid section with one card per content item, sized by dimension resources for item
 * height and margin. Each card shows a title, a headline, a new-item icon and a thumbnail. When
 * useFavoriteSdk is set it also shows a favorite checkbox that reports user toggles through
 * onFavoriteChange, and is otherwise hidden. updateFavoriteStatus later finds a card by content id
 * and sets its checkbox with interceptFavoriteEvent raised around the change. The checkbox
 * listener still fires on that change, and how the flag is honoured is up to the parent class's
 * onFavoriteChange.
 */
package jp.quavalor.ibox.sample.ui.appbox.content.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.ui.view.AppboxContentSectionGridLayout
import jp.quavalor.appbox.core.sdk.view.NetworkImageView

class CustomAppboxContentSectionGridLayout(
    context: Context,
    attributeSet: AttributeSet?
) :
    AppboxContentSectionGridLayout(context, attributeSet) {

    companion object {
    }

    /**
     * 比率指定で追加したItemのMarginを返します
     */
    override fun getItemMargin(): Int {
        // Returned in pixels: getDimensionPixelSize rounds the dimension and turns any non-zero
        // value below one pixel into one.
        return context.resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_parallel_margin)
    }

    /**
     * Itemの高さを返します。ピクセルで指定
     */
    override fun getItemHeight(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.appbox_content_section_item_height)
    }

    /**
     * 対象となるコンテンツデータを元にViewを生成する
     * @param item AppboxContentListItem セクションに配置するデータ
     * @return　生成したViewのインスタンス
     */
    override fun createBlockLayout(item: AppboxContentListItem): View {
        // コンテンツの作成と各種データのセット処理
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.appbox_content_list_item_parallel,
            this,
            false
        ).also {
            // Thanks to the safe calls, the layout may omit the title, body or new-icon view. The
            // image view and checkbox lookups below need their views to exist.
            it.findViewById<TextView>(R.id.content_list_item_title_textview)?.text = item.title
            it.findViewById<TextView>(R.id.content_list_item_body_textview)?.text = item.headline
            it.findViewById<ImageView>(R.id.appbox_content_list_item_new_icon)?.visibility =
                if (item.isNewLabelDisplayed) View.VISIBLE else View.GONE
            it.findViewById<NetworkImageView>(R.id.content_list_item_content_imageview)
                .apply {
                    setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
                    // 第2引数は画像のリソースID
                    setImageUrl(item.thumbnailImageUrl, 2131230978)
                }
            // Without the favorite feature the checkbox is set to GONE, so it takes no space in
            // the card.
            if (useFavoriteSdk) {
                it.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).apply {
                    isChecked = item.isFavorite
                    // The listener captures this card's item, so a toggle always reports the item
                    // the card was built for.
                    setOnCheckedChangeListener { _, isChecked ->
                        onFavoriteChange(item, isChecked)
                    }
                }
            } else {
                it.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).visibility = View.GONE
            }
            // タグ情報を設定
            it.tag = item
        }
        return contentView
    }

    /**
     * Viewをタップ時のアクションを設定する
     * @param item AppboxContentListItem タップ処理対象となるデータ
     */
    override fun onClickElement(item: AppboxContentListItem) {
        super.onClickElement(item)
    }

    /**
     * お気に入り情報が修正された際の処理
     */
    override fun onFavoriteChange(item: AppboxContentListItem, result: Boolean) {
        super.onFavoriteChange(item, result)
    }

    /**
     * お気に入り情報更新の為のチェックボックス更新
     * @param contentId　更新対象のコンテンツID
     * @param isFavorite お気に入り状態(checked : true : false)
     */
    override fun updateFavoriteStatus(contentId: Int, isFavorite: Boolean) {
        getItemViewByContentId(contentId)?.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon)
            ?.apply {
                // Setting isChecked to the value it already has fires no listener; only an actual
                // change reaches onFavoriteChange.
                interceptFavoriteEvent = true
                isChecked = isFavorite
                interceptFavoriteEvent = false
            }
    }

    override fun getColumnSize(): Int {
        return super.getColumnSize()
    }

    override fun getItemViewByContentId(contentId: Int): View? {
        return super.getItemViewByContentId(contentId)
    }

}
