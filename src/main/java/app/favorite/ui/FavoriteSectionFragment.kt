/*
 * Shows favorites as a single section without paging: onLoadResponse builds one view per item with
 * createItemView and adds it to favoriteLayout, or shows the empty layout when there are none.
 * updateFavoriteStatus later looks a row up by item id through getItemViewById and sets its
 * checkbox while interceptFavoriteEvent is raised. onCreateView stores the inflater that
 * createItemView uses, so rows can only be built after it has run. onComplete posts the response
 * to the UI thread instead of calling the base handler.
 */
package app.favorite.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment

class FavoriteSectionFragment : AppboxFavoriteSectionSingleFragment() {

    companion object {
        const val INITIAL_PAGE = 0
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button)
            .setOnClickListener {
                // Calls the base triggerRequest directly, bypassing this class's override.
                super.triggerRequest()
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Kept for createItemView, which inflates each item row later.
        this.inflater = inflater
        return inflater.inflate(R.layout.appbox_favorite_section_single_fragment, container, false)
    }

    override fun createItemView(item: AppboxCommonListItem, space:Int, isLast: Boolean):ViewGroup {
        // Inflating against rootView without attaching gives the row layout params from that
        // parent, which the MarginLayoutParams cast below relies on.
        val view = inflater.inflate(R.layout.appbox_favorite_list_item_single, rootView, false)

        // --- テキストと画像のセット ---
        view.findViewById<TextView>(R.id.favorite_list_item_title_textview).text = item.title
        view.findViewById<TextView>(R.id.favorite_list_item_body_textview).text = item.headline
        view.findViewById<NetworkImageView>(R.id.favorite_list_item_favorite_imageview)
            .apply {
                this.setStatefulScaleType(
                    ImageView.ScaleType.CENTER_CROP,
                    ImageView.ScaleType.CENTER_INSIDE
                )
                this.setImageUrl(item.thumbnailImageUrl, R.drawable.bg_placeholder_image)
            }

        val checkBox = view.findViewById<CheckBox>(R.id.favorite_list_item_favorite_icon)
        checkBox.apply {
            // isChecked is set before the listener is attached, so setting the initial state does
            // not fire it.
            isChecked = item.isFavorite
            setOnCheckedChangeListener(
                jp.quavalor.appbox.catalog.ui.adapter.FavoriteCheckListener(this@FavoriteSectionFragment, 14, item)
            )
        }

        view.apply {
            // The item is stored as the view's tag, tying the row back to its data.
            tag = item
            setOnClickListener {
                onClickItem(item.objectId)
            }
            this.layoutParams = (this.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Every row gets the space on left, top and right, and only the last row at the
                // bottom; e.g. space 24 gives the last row 24 below it and the others 0, so gaps
                // between rows come from top margins alone.
                setMargins(space, space, space, if(isLast) space else 0)
            }
        }
        // The inflated root is cast to ViewGroup, so the item layout's root must be one.
        return view as ViewGroup
    }

    override fun getItemViewById(id: String): View? {
        return super.getItemViewById(id)
    }

    override fun onClickItem(id: String) {
        super.onClickItem(id)
    }

    override fun onComplete(response: AppboxCommonListResponse) {
        // The response is posted to the UI thread together with this fragment rather than passed
        // to super.onComplete.
        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(this, 23, response))
    }

    override fun onError(appboxError: AppboxError?) {
        super.onError(appboxError)
    }

    override fun onFavoriteClick(item: AppboxCommonListItem, isFavorite: Boolean) {
        super.onFavoriteClick(item, isFavorite)
    }

    override fun onLoadError(appboxError: AppboxError?) {
        super.onLoadError(appboxError)
    }

    override fun onLoadResponse(response: AppboxCommonListResponse) {
        // 検索結果のアイテム一覧をレイアウト
        if (response.commonList.isEmpty()) {
            // An empty result only reveals emptyLayout; rows already in favoriteLayout are left in
            // place.
            emptyLayout.visibility = View.VISIBLE
        } else {
            // 検索結果があれば全件表示
            val space = resources.getDimension(R.dimen.appbox_favorite_padding_l).toInt()
            // isLast is true only for the final index, e.g. a list of 3 gives false, false, true.
            response.commonList.forEachIndexed { index, item ->
                val view = createItemView(item,space, index == response.commonList.size-1)
                favoriteLayout.addView(view)
            }
        }
    }

    override fun onReturnFromDetail() {
        super.onReturnFromDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun updateFavoriteStatus(itemId: String, isFav: Boolean) {
        // Returns quietly when no row matches the id or the row has no checkbox.
        val favoriteView = getItemViewById(itemId) ?: return
        val favoriteIcon = favoriteView.findViewById<CheckBox>(R.id.favorite_list_item_favorite_icon) ?: return
        // The flag is raised around the change because setting isChecked fires the checkbox
        // listener from createItemView whenever the state actually changes; it is cleared right
        // after.
        interceptFavoriteEvent = true
        favoriteIcon.isChecked = isFav
        interceptFavoriteEvent = false
    }
}
