/*
 * Shows the content items of one category as a vertical list, up to a given count, and keeps each
 * item's favorite checkbox in step with the favorite state. onViewCreated stores the root view,
 * wires the reload button and calls triggerRequest. The results come back to onComplete or
 * onError, which post to the UI thread before touching any views. onLoadResponse rebuilds
 * contentLayout from createItemView, which tags each item view with its list item. Tapping an item
 * records selectedContentId and opens the detail screen. On return, checkFavoriteStatus queries
 * that id, and updateFavoriteStatus finds the tagged view and resets its checkbox with
 * interceptFavoriteEvent raised.
 */
package jp.quavalor.appbox.content.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView.ScaleType
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.core.view.children
import androidx.fragment.app.Fragment

import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.AppboxContentClient
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.sdk.model.ContentListApiRequestParameters
import jp.quavalor.appbox.content.ui.AppboxContentUiManager
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * 指定したカテゴリのコンテンツ一覧を表示するフラグメントです。
 */
open class AppboxContentSectionSingleFragment : Fragment(), AppboxAsyncCallback<AppboxContentListResponse> {

    lateinit var rootView: ViewGroup
    lateinit var inflater: LayoutInflater
    /**
     * Read lazily on first use from the arguments set by newInstance; the exception fires only
     * when arguments is null, because Bundle.getInt returns 0 for a missing key.
     */
    val categoryId: Int by lazy {
        arguments?.getInt(KEY_CATEGORY_ID) ?: throw IllegalArgumentException("カテゴリーIDを指定してください")
    }
    /**
     * Same rule as categoryId: a missing key yields 0 rather than an error, and the value becomes
     * the request limit in triggerRequest.
     */
    val itemCount: Int by lazy {
        arguments?.getInt(KEY_ITEM_COUNT) ?: throw IllegalArgumentException("アイテム数を指定してください")
    }
    /**
     * These views are looked up from rootView on each access, so none of them may be read before
     * onViewCreated assigns rootView.
     */
    val progressBar: ProgressBar get() = rootView.findViewById<ProgressBar>(R.id.appbox_content_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById<ViewGroup>(R.id.appbox_content_error_layout)
    val emptyResultLayout: View get() = rootView.findViewById<View>(R.id.appbox_content_section_empty_layout)
    val contentLayout: ViewGroup get() = rootView.findViewById<ViewGroup>(R.id.appbox_content_section_single_content_layout)

    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; the callback runs for any result code, including a cancel.
     */
    val startContentDetailForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromContentDetail()
    }

    /**
     * お気に入りチェックボックスイベント(お気に入り追加削除)を処理しないようにするためのフラグです。
     * trueの場合、チェックボックスのイベントは処理されません。
     */
    var interceptFavoriteEvent = false

    /**
     * コンテンツ詳細画面へ遷移するときに選択したコンテンツIDです。
     */
    var selectedContentId = 0

    companion object {

        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"

        @JvmStatic
        fun newInstance(categoryId: Int,
                        itemCount: Int): AppboxContentSectionSingleFragment = AppboxContentSectionSingleFragment().apply {
            val args = Bundle()
            args.putInt(KEY_CATEGORY_ID, categoryId)
            args.putInt(KEY_ITEM_COUNT, itemCount)
            arguments = args
        }
    }

    /**
     * フラグメントのViewを作成します。
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so that createItemView can inflate item rows later, after onCreateView has
        // returned.
        this.inflater = inflater
        return inflater.inflate(R.layout.appbox_content_section_single_fragment, container, false)
    }

    /**
     * フラグメントを初期化します。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before initLayout and triggerRequest run, since both go through
        // rootView and the view getters that read it.
        rootView = view as ViewGroup
        initLayout()
        triggerRequest()
    }

    /**
     * リクエストが成功したときに呼び出されるコールバックです。
     *
     * @param response 取得したコンテンツ一覧
     */
    override fun onComplete(response: AppboxContentListResponse) {

        // UIスレッドで呼び出し
        AppboxCoreUtil.runOnUiThread {

            // The response can arrive after the fragment is detached; with no context, the views
            // and resources are left untouched.
            if (context == null) {
                return@runOnUiThread
            }

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE

            onLoadResponse(response)
        }
    }

    /**
     * リクエストが失敗したときに呼び出されるコールバックです。
     *
     * @param e 発生したエラー
     */
    override fun onError(e: AppboxError?) {

        // UIスレッドで呼び出し
        AppboxCoreUtil.runOnUiThread {

            // Same detach guard as onComplete; the shared errorLayout is shown before subclasses
            // react in onLoadError.
            if (context == null) {
                return@runOnUiThread
            }

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE

            onLoadError(e)
        }
    }

    /**
     * 画面の初期化をします。
     */
    open fun initLayout() {
        // Reload repeats the same request, so the list is rebuilt from scratch through
        // onLoadResponse.
        rootView.findViewById<Button>(R.id.appbox_content_reload_button).setOnClickListener {
            EventAction.setLambdaAction(arrayOf<Any?>(this, it))
            triggerRequest()
        }
    }

    /**
     * 取得したコンテンツ一覧を表示します。
     */
    @CallSuper
    open fun onLoadResponse(response: AppboxContentListResponse) {
        // A reload replaces the items shown before.
        contentLayout.removeAllViews()

        // The empty layout is shown only here; triggerRequest hides it again before the next load.
        if (response.contentList.isEmpty()) {
            emptyResultLayout.visibility = View.VISIBLE
            return
        }

        response.contentList.forEach { item ->

            val margin = resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_single_margin)
            val itemView = createItemView(item)
            contentLayout.addView(itemView)

            // The params are applied after addView. Each item gets side and bottom margins but no
            // top margin, so with an 8px margin two neighbouring items sit 8px apart.
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(margin, 0, margin, margin)
            itemView.layoutParams = layoutParams
        }
    }

    /**
     * コンテンツを取得できなかった場合に呼ばれます。
     */
    open fun onLoadError(e: AppboxError?) {
    }

    /**
     * コンテンツの一覧を取得します。
     * カテゴリIDは[categoryId]で、最大数は[itemCount]で設定します。
     */
    open fun triggerRequest() {

        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        emptyResultLayout.visibility = View.GONE

        // Always asks for the first page: offset 0 and at most itemCount items, from the single
        // category categoryId.
        val params = ContentListApiRequestParameters().apply {
            offset = 0
            limit = itemCount
            categoryIds = listOf(categoryId)
        }

        // This fragment is passed as the callback, so the result arrives at onComplete or onError.
        AppboxContentClient.getContentList(requireContext(), params, this)
    }

    /**
     * お気に入りボタンがタップされイベントが発生したときに呼ばれる処理です。
     */
    open fun onClickFavorite(item: AppboxContentListItem, isChecked: Boolean) {

        // updateFavoriteStatus raises this flag while it sets a checkbox from code, so that
        // syncing the display does not send another add or delete.
        if (interceptFavoriteEvent) {
            return
        }

        if (isChecked) {
            AppboxContentFavoriteClient.addFavorite(requireContext(), item.id)
        } else {
            AppboxContentFavoriteClient.deleteFavorite(requireContext(), item.id)
        }
    }

    /**
     * コンテンツがタップされたときに実行する処理です。
     * デフォルトではコンテンツ詳細画面へ遷移します。
     * 必要に応じてオーバーライドしてください。
     */
    @CallSuper
    open fun onClickContent(contentId: Int) {
        // Stored so that checkFavoriteStatus knows which item to refresh when the detail screen
        // returns.
        selectedContentId = contentId
        startContentDetailForResult.launch(AppboxContentUiManager.getDetailViewIntent(requireContext(), contentId))
    }

    /**
     * コンテンツの詳細画面から戻ってきたときに呼ばれます。
     */
    @CallSuper
    open fun onReturnFromContentDetail() {
        checkFavoriteStatus()
    }

    /**
     * 選択したコンテンツのお気に入り状態をチェックします。
     */
    open fun checkFavoriteStatus() {

        if(!AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
            return
        }

        // The id is copied and reset to 0 before the async call, so a later return without a new
        // tap queries id 0.
        val requestedContentId = selectedContentId
        selectedContentId = 0

        AppboxContentClient.checkFavoriteStatus(requireContext(), requestedContentId, object : AppboxAsyncCallback<Boolean> {

            override fun onComplete(isFavorite: Boolean) {

                AppboxCoreUtil.runOnUiThread {

                    if (context == null) {
                        return@runOnUiThread
                    }

                    // Uses the captured id rather than selectedContentId, which may have changed
                    // by the time the result arrives.
                    updateFavoriteStatus(requestedContentId, isFavorite)
                }
            }

            // On failure the checkbox keeps whatever state it currently shows.
            override fun onError(appboxError: AppboxError) {
                // do nothing
            }
        })
    }

    /**
     * コンテンツ一覧のアイテムのViewを作成します。
     */
    open fun createItemView(item: AppboxContentListItem): ViewGroup {

        // Passing contentLayout as the parent without attaching lets the row's root layout params
        // resolve against it; onLoadResponse adds the view itself.
        val itemView = inflater.inflate(R.layout.appbox_content_list_item, contentLayout, false)

        itemView.findViewById<TextView>(R.id.content_list_item_title_textview).text = item.title
        itemView.findViewById<TextView>(R.id.content_list_item_body_textview).text = item.headline
        itemView.findViewById<View>(R.id.appbox_content_list_item_new_icon).apply {

            val isNew = item.isNewLabelDisplayed

            if (isNew) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
        itemView.findViewById<NetworkImageView>(R.id.content_list_item_content_imageview).also {
            it.setStatefulScaleType(ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE)
            it.setImageUrl(item.thumbnailImageUrl, R.drawable.ic_noimage)
        }

        itemView.setOnClickListener {
            EventAction.setLambdaAction(arrayOf<Any?>(this, item, it))
            onClickContent(item.id)
        }

        if (AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
            // isChecked is set before the listener is attached, so the initial state does not
            // trigger addFavorite or deleteFavorite.
            itemView.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).also { favoriteCheckBox ->
                favoriteCheckBox.isChecked = item.isFavorite
                favoriteCheckBox.setOnCheckedChangeListener { compoundButton, b ->
                    this.onClickFavorite(item, b)
                }
            }

        } else {
            // Without the favorite SDK the checkbox is hidden and gets no listener, so
            // onClickFavorite is never reached for this item.
            itemView.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).visibility = View.GONE
        }

        // The tag is how getItemViewByContent maps a content id back to its view.
        itemView.tag = item

        return itemView as ViewGroup
    }

    /**
     * 指定したコンテンツIDのItemViewを返します。
     */
    open fun getItemViewByContent(contentId: Int): View? {

        // If several items share an id, the last one is returned; every non-null tag is cast to
        // AppboxContentListItem.
        return contentLayout.children.lastOrNull {

            val currentContent = it.tag

            currentContent != null && (currentContent as AppboxContentListItem).id == contentId
        }
    }

    /**
     * 指定したコンテンツIDの表示を更新します。
     */
    open fun updateFavoriteStatus(contentId: Int, isFavorite: Boolean) {
        // When no view carries that id, for example after a reload has dropped it, nothing is
        // updated.
        getItemViewByContent(contentId)?.apply {
            findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon)?.also {
                interceptFavoriteEvent = true
                it.isChecked = isFavorite
                interceptFavoriteEvent = false
            }
        }
    }
}
