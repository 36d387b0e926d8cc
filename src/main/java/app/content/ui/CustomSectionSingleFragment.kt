/*
 * A single-column content-section fragment that builds one inflated view per list item instead of
 * using the base list handling. onCreateView keeps the inflater, and onLoadResponse later uses it
 * through createItemView. That view is the one updateFavoriteStatus finds again by content id.
 * Favorite check boxes appear only when the favorite SDK is usable. Programmatic check changes
 * raise interceptFavoriteEvent around the change.
 */
package app.content.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionSingleFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable

class CustomSectionSingleFragment : AppboxContentSectionSingleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // createItemView inflates with this stored inflater, so items can only be built after
        // onCreateView has run.
        this.inflater = inflater
        return inflater.inflate(R.layout.appbox_content_section_single_fragment, container, false)
    }

    override fun initLayout() {
        rootView.apply {
            findViewById<Button>(R.id.appbox_content_reload_button).apply {
                setOnClickListener { view ->
                    EventAction.setLambdaAction(arrayOf(this@CustomSectionSingleFragment, view))
                    super@CustomSectionSingleFragment.triggerRequest()
                }
            }
        }
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onReturnFromContentDetail() {
        super.onReturnFromContentDetail()
    }

    // フェイバリットトグルクリック処理追加
    override fun onClickFavorite(item: AppboxContentListItem, isFavorite: Boolean) {
        super.onClickFavorite(item, isFavorite)
    }

    // フェイバリットステータス更新処理追加
    override fun updateFavoriteStatus(id: Int, isFavorite: Boolean) {
        // If no item view matches the id, or the view has no favorite check box, nothing changes.
        super.getItemViewByContent(id)?.let {
            it.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon)?.apply {
                // Setting isChecked fires the change listener from createItemView synchronously,
                // so the flag is true exactly during that onClickFavorite call and false again
                // right after.
                interceptFavoriteEvent = true
                isChecked = isFavorite
                interceptFavoriteEvent = false
            }
        }
    }

    // コンテンツ選択処理追加
    override fun onClickContent(id: Int) {
        super.onClickContent(id)
    }

    // AppBoysコンテンツ一覧読み込み完了
    override fun onLoadResponse(response: AppboxContentListResponse) {
        // Base handling is not called here. A reload replaces the items shown before, and an
        // empty list only shows the empty layout.
        contentLayout.removeAllViews()
        // On an empty list the old items are already removed and only the empty layout is made
        // visible; no item views are built.
        if (response.contentList.isEmpty()) {
            emptyResultLayout.visibility = View.VISIBLE
            return
        }
        response.contentList.forEach {
            // The same dimension is read for each item. With a margin of 8 px, each item sits 8 px
            // from the left and right edges and 8 px above the next item, with no top margin.
            val margin = resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_single_margin)
            val itemView = createItemView(it)
            contentLayout.addView(itemView)
            itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(margin, 0, margin, margin)
            }
        }
    }

    // AppBoysコンテンツ一覧読み込みエラー
    override fun onLoadError(error: AppboxError?) {
        super.onLoadError(error)
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun onComplete(response: AppboxContentListResponse) {
        // The base onComplete is not called; the response is passed with this fragment to a
        // DispatchRunnable run through AppboxCoreUtil.runOnUiThread.
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 16, response))
    }

    // フェイバリットエラー時処理追加
    override fun onError(error: AppboxError?) {
        super.onError(error)
    }

    override fun getItemViewByContent(id: Int): View? {
        return super.getItemViewByContent(id)
    }

    // コンテンツアイテムView生成時処理追加
    override fun createItemView(item: AppboxContentListItem): ViewGroup =
            inflater.inflate(R.layout.appbox_content_list_item, contentLayout, false).apply {
                findViewById<TextView>(R.id.content_list_item_title_textview).text = item.title
                findViewById<TextView>(R.id.content_list_item_body_textview).text = item.headline
                // GONE rather than INVISIBLE, so a hidden new label takes no space in the item
                // layout.
                findViewById<View>(R.id.appbox_content_list_item_new_icon).visibility = if (item.isNewLabelDisplayed) View.VISIBLE else View.GONE
                findViewById<NetworkImageView>(R.id.content_list_item_content_imageview).apply {
                    setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
                    // image resource id
                    setImageUrl(item.thumbnailImageUrl, 2131230978)
                }
                // An item click records a tracking action with the fragment, item and view, then
                // calls the base onClickContent, skipping this class's override.
                setOnClickListener { view ->
                    EventAction.setLambdaAction(arrayOf(this@CustomSectionSingleFragment, item, view))
                    super@CustomSectionSingleFragment.onClickContent(item.id)
                }
                // When the favorite SDK cannot be used, the check box is hidden and no change
                // listener is attached, so onClickFavorite cannot be reached from this item.
                if (AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
                    findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).apply {
                        // The initial state is set before the listener is attached, so building
                        // the view does not trigger onClickFavorite.
                        isChecked = item.isFavorite
                        setOnCheckedChangeListener { _, isChecked -> onClickFavorite(item, isChecked) }
                    }
                } else {
                    findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).visibility = View.GONE
                }
                // The item is kept on its view as the tag. The cast below fails if the inflated
                // layout's root is not a ViewGroup.
                tag = item
            } as ViewGroup
}
