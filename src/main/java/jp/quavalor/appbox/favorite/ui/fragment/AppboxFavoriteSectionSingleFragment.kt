/*
 * Shows one service's favorites as a column of cards. Once the view exists, it requests up to
 * itemCount entries from offset 0, and the async callbacks move to the UI thread and either build
 * the cards or show the error layout. Each card's checkbox adds or deletes that favorite on the
 * server, and a failed call flips the checkbox back through updateFavoriteStatus. Tapping a card
 * stores selectedFavoriteId and opens the detail screen, and on return checkFavoriteStatus
 * re-reads that id and syncs its checkbox. Cards are found again through their view tag, which
 * holds their AppboxCommonListItem.
 */
package jp.quavalor.appbox.favorite.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.children
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.favorite.R
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteClient
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteUtils
import jp.quavalor.appbox.favorite.sdk.model.FavoriteListApiParameters

/**
 * AppBoXお気に入り管理 共通リストタブフラグメント
 *
 * 1種類のお気に入り対象（*）だけを表示する。
 *
 * *：サービス種別
 */
open class AppboxFavoriteSectionSingleFragment : Fragment(),
    AppboxAsyncCallback<AppboxCommonListResponse> {

    companion object {
        const val KEY_SERVICE_TYPE = "KEY_TYPE"
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"

        /**
         * The arguments are not read here; service and itemCount read them lazily on first use,
         * after the fragment has been attached.
         */
        @JvmStatic
        fun newInstance(service: String, itemCount: Int): AppboxFavoriteSectionSingleFragment {
            return AppboxFavoriteSectionSingleFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_SERVICE_TYPE, service)
                    putInt(KEY_ITEM_COUNT, itemCount)
                }
            }
        }
    }

    lateinit var inflater: LayoutInflater
    lateinit var rootView: ViewGroup

    /**
     * Bundle.getString gives null when the key is absent, so a missing service or missing
     * arguments throw on first access.
     */
    val service by lazy {
        arguments?.getString(KEY_SERVICE_TYPE) ?: throw IllegalArgumentException("お気に入りタイプを指定して下さい")
    }
    /**
     * Bundle.getInt gives 0 for an absent key, so this throws only when arguments is null, and a
     * missing count becomes a request limit of 0.
     */
    val itemCount by lazy {
        arguments?.getInt(KEY_ITEM_COUNT) ?: throw IllegalArgumentException("アイテム数を指定してください")
    }

    /**
     * Each getter runs findViewById on every access, so these work only after onViewCreated has
     * assigned rootView.
     */
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_favorite_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_favorite_error_layout)
    val emptyLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_favorite_list_empty_layout)
    val favoriteLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_favorite_section_single_favorite_layout)

    /**
     * チェック状態をプログラムから更新する間、
     * お気に入り登録・解除イベントを発生させないための一時フラグ。
     */
    var interceptFavoriteEvent = false

    /**
     * 選択されたお気に入り対象ID。
     */
    var selectedFavoriteId = ""

    /**
     * 選択項目1件の詳細を表示するActivity。
     */
    val startFavoriteDetailForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code and data are ignored, so every return from the detail screen,
            // including a cancelled one, re-checks the selected item.
            onReturnFromDetail()
    }

    open fun onReturnFromDetail() {
        checkFavoriteStatus()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Kept so that createItemView can inflate cards later, outside onCreateView.
        this.inflater = inflater

        return inflater.inflate(
            R.layout.appbox_favorite_section_single_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout's root must be a ViewGroup for this cast and for the later child lookups.
        rootView = view as ViewGroup
        initLayout()
        triggerRequest()
    }

    open fun triggerRequest() {
        // Hides the empty and error layouts left by an earlier load, so the reload button can
        // reuse this path.
        emptyLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        val param = FavoriteListApiParameters()
        param.offset = 0
        param.limit = itemCount
        param.service = service

        AppboxFavoriteClient.getFavoriteCommonList(requireContext(), param, this)
    }

    open fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button).setOnClickListener {
            triggerRequest()
        }
    }

    open fun onLoadError(error: AppboxError?) {
        // 処理は不要
    }

    open fun onLoadResponse(response: AppboxCommonListResponse) {
        // Only children tagged with a list item are removed, so untagged views in favoriteLayout
        // stay put; toList copies the sequence before the removals change the children.
        favoriteLayout.children.filter { it.tag is AppboxCommonListItem }.toList().forEach { favoriteLayout.removeView(it) }
        if (response.commonList.isEmpty()) {
            emptyLayout.visibility = View.VISIBLE
            return
        }
        // Every card gets this margin on its left, top and right, and only the last card also gets
        // it at the bottom. With three cards, only the third has a bottom margin, so the gap
        // between cards is one margin.
        val margin = resources.getDimension(R.dimen.appbox_favorite_padding_l).toInt()
        for ((i, item) in response.commonList.withIndex()) {
            val last = i == response.commonList.size - 1
            favoriteLayout.addView(createItemView(item, margin, last))
        }
    }

    open fun createItemView(
        favorite: AppboxCommonListItem,
        margin: Int,
        lastItem: Boolean
    ): ViewGroup {
        // The view is inflated against rootView but not attached, so that it gets
        // MarginLayoutParams for the cast below. The caller adds it to favoriteLayout.
        val itemView = inflater.inflate(R.layout.appbox_favorite_list_item_single, rootView, false)

        itemView.run {
            findViewById<TextView>(R.id.favorite_list_item_title_textview).text = favorite.title
            findViewById<TextView>(R.id.favorite_list_item_body_textview).text = favorite.headline
            findViewById<NetworkImageView>(R.id.favorite_list_item_favorite_imageview).run {
                setStatefulScaleType(
                    ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE
                )
                setImageUrl(favorite.thumbnailImageUrl, R.drawable.ic_noimage)
            }
            findViewById<CheckBox>(R.id.favorite_list_item_favorite_icon).run {
                // The state is set before the listener is attached, so filling in the card does
                // not call onFavoriteClick.
                isChecked = favorite.isFavorite
                setOnCheckedChangeListener { buttonView, isChecked ->
                    onFavoriteClick(favorite, isChecked)
                }
            }
            // The tag is what getItemViewById matches on and what onLoadResponse uses to pick
            // views to remove.
            tag = favorite
            setOnClickListener {
                onClickItem(favorite.objectId)
            }

            val params = layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(margin, margin, margin, if (lastItem) margin else 0)
            layoutParams = params
        }

        return itemView as ViewGroup
    }

    open fun onClickItem(id: String) {
        // Stored for checkFavoriteStatus after the detail screen returns. If no intent is built,
        // nothing is launched and the id stays stored.
        selectedFavoriteId = id

        val intent = AppboxFavoriteUtils.getDetailViewIntent(activity, service, id)
        intent?.let { startFavoriteDetailForResult.launch(it) }
    }

    open fun checkFavoriteStatus() {
        // The id is cleared before the async check so that a later return does not re-check the
        // same item.
        val id = selectedFavoriteId
        selectedFavoriteId = ""

        AppboxFavoriteUtils.checkFavoriteStatus(requireContext(), service, id,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(res: Boolean) {
                    AppboxCoreUtil.runOnUiThread {
                        // A null context means the fragment has been detached since the request,
                        // so no views are touched.
                        if (context == null) {
                            return@runOnUiThread
                        }
                        updateFavoriteStatus(id, res)
                    }
                }

                override fun onError(error: AppboxError?) {
                    // 何もしない
                }
            })
    }

    open fun onFavoriteClick(item: AppboxCommonListItem, isChecked: Boolean) {
        // Set by updateFavoriteStatus while it changes a checkbox in code, so that change does not
        // send another request.
        if (interceptFavoriteEvent) {
            return
        }

        // The checkbox already shows the new state before the server answers; each error handler
        // sets it back to the opposite value.
        if (isChecked) {
            AppboxFavoriteClient.addFavorite(requireContext(), item.objectId, service,
                object : AppboxAsyncCallback<AppboxAddFavoriteResponse> {
                    override fun onComplete(response: AppboxAddFavoriteResponse?) {
                        // ignore
                    }

                    override fun onError(error: AppboxError) {
                        AppboxCoreUtil.runOnUiThread {
                            if (context == null) {
                                return@runOnUiThread
                            }
                            updateFavoriteStatus(item.objectId, false)
                        }
                    }

                })
        } else {
            AppboxFavoriteClient.deleteFavorite(requireContext(), item.objectId, service,
                object : AppboxAsyncCallback<AppboxDeleteFavoriteResponse> {
                    override fun onComplete(response: AppboxDeleteFavoriteResponse?) {
                        // ignore
                    }

                    override fun onError(error: AppboxError) {
                        AppboxCoreUtil.runOnUiThread {
                            if (context == null) {
                                return@runOnUiThread
                            }
                            updateFavoriteStatus(item.objectId, true)
                        }
                    }
                })
        }
    }

    open fun updateFavoriteStatus(id: String, isFavorite: Boolean) {
        val item = getItemViewById(id)
        item?.findViewById<CheckBox>(R.id.favorite_list_item_favorite_icon)?.run {
            // setChecked calls the change listener at once, so the flag must be raised around the
            // assignment and lowered right after it.
            interceptFavoriteEvent = true
            isChecked = isFavorite
            interceptFavoriteEvent = false
        }
    }

    /**
     * Scans every child, so if several children match, the last one wins. Any child with a
     * non-null tag must hold an AppboxCommonListItem, or the cast throws.
     */
    open fun getItemViewById(id: String): View? {
        var ret: View? = null
        for (child in favoriteLayout.children) {
            if (child.tag != null && (child.tag as AppboxCommonListItem).objectId == id) {
                ret = child
            }
        }
        return ret
    }

    /**
     * The client may call back off the main thread, so view changes are posted to the UI thread.
     */
    override fun onComplete(response: AppboxCommonListResponse) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            // The error layout holds the reload button, which calls triggerRequest again.
            errorLayout.visibility = View.VISIBLE
            onLoadError(error)
        }
    }

}
