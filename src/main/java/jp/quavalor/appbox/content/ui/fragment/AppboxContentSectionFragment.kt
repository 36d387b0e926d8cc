/*
 * Shows one category's content as a grid: the category ID, item limit and column count travel in
 * the arguments bundle built by newInstance and are read lazily. Once the view exists,
 * onViewCreated stores the root view, wires the reload button and calls triggerRequest, which
 * shows the progress bar and requests the list with this fragment as the callback. onComplete and
 * onError switch to the UI thread, drop the result if the fragment has lost its context, then hand
 * off to onLoadResponse or onLoadError. Tapping an item records its ID and opens the detail
 * screen, and on return checkFavoriteStatus refreshes that one item's favorite mark.
 */
package jp.quavalor.appbox.content.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.AppboxContentClient
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.sdk.model.ContentListApiRequestParameters
import jp.quavalor.appbox.content.ui.AppboxContentUiManager
import jp.quavalor.appbox.content.ui.view.AppboxContentSectionGridLayout
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError

/**
 * コンテンツ一覧を表示するフラグメント
 */
open class AppboxContentSectionFragment : Fragment(), AppboxAsyncCallback<AppboxContentListResponse> {

    companion object {

        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_COLUMN_COUNT = "KEY_COLUMN_COUNT"
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"

        /**
         * インスタンスを生成する
         *
         * @param categoryId カテゴリID
         * @param itemCount アイテムの最大取得数
         * @param columnCount 1行に表示するカラム数
         *
         * @return フラグメントインスタンス
         */
        @JvmStatic
        fun newInstance(categoryId: Int, itemCount: Int, columnCount: Int): AppboxContentSectionFragment {
            // For example, newInstance(5, 20, 3) leads to a request for at most 20 items from
            // category 5, laid out in 3 columns.
            return AppboxContentSectionFragment().also {
                it.arguments = bundleOf(
                    KEY_CATEGORY_ID to categoryId,
                    KEY_ITEM_COUNT to itemCount,
                    KEY_COLUMN_COUNT to columnCount
                )
            }
        }
    }

    lateinit var rootView: ViewGroup
    /**
     * Holds the ID of the item opened in the detail screen until checkFavoriteStatus consumes it;
     * 0 means nothing is pending.
     */
    var selectedContentId = 0
    val categoryId: Int by lazy {
        // Bundle.getInt returns 0 for a missing key, so requireNotNull fails only when arguments
        // itself is null. An absent key quietly yields 0, and the same holds for the two
        // properties below.
        requireNotNull(arguments?.getInt(KEY_CATEGORY_ID)) { "カテゴリーIDを指定してください" }
    }
    val columnCount: Int by lazy {
        requireNotNull(arguments?.getInt(KEY_COLUMN_COUNT)) { "カラム数を指定してください" }
    }
    val itemCount: Int by lazy {
        requireNotNull(arguments?.getInt(KEY_ITEM_COUNT)) { "アイテム数を指定してください" }
    }
    /**
     * The view lookups need rootView, so reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_content_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_content_error_layout)
    val emptyResultLayout: View get() = rootView.findViewById(R.id.appbox_content_section_empty_layout)
    /**
     * Registered in a property initializer so that registration happens during construction, which
     * the Activity Result API requires before the fragment is created. Registering later, for
     * example inside a click handler, throws.
     */
    val startContentDetailForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Runs for any result code from the detail screen, and the returned data is ignored.
            onReturnFromContentDetail()
        }
    val gridLayout: AppboxContentSectionGridLayout get() = rootView.findViewById(R.id.appbox_content_section_grid_layout)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_content_section_fragment, container, false)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The layout's root must be a ViewGroup or this cast throws. rootView has to be set before
        // initLayout and triggerRequest, because both look up views through it.
        rootView = view as ViewGroup
        initLayout()
        triggerRequest()
    }

    /**
     * コンテンツ一覧取得APIリクエストを実行する
     */
    open fun triggerRequest() {
        // Resets to the loading state, so a retry from the reload button also hides an earlier
        // error or empty message.
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        emptyResultLayout.visibility = View.GONE

        AppboxContentClient.getContentList(
            requireContext(),
            ContentListApiRequestParameters().also {
                // Always the first page: offset 0, up to itemCount items, filtered to the single
                // category.
                it.offset = 0
                it.limit = itemCount
                it.categoryIds = listOf(categoryId)
            },
            this
        )
    }

    /**
     * レイアウトを初期化する
     */
    open fun initLayout() {
        // 再読み込みボタンでリクエストをやり直す
        rootView.findViewById<Button>(R.id.appbox_content_reload_button).setOnClickListener {
            triggerRequest()
        }
    }

    /**
     * APIの読み込みが失敗したことを表示する画面が表示された時の処理
     *
     * @param e リクエスト失敗時のエラー内容
     */
    open fun onLoadError(e: AppboxError?) {
        // do nothing
    }

    /**
     * 取得したリストをグリッド表示する
     *
     * @param response API読み込みの結果
     */
    open fun onLoadResponse(response: AppboxContentListResponse) {
        // An empty list shows only the empty layout and returns without touching the grid.
        if (response.contentList.isEmpty()) {
            emptyResultLayout.visibility = View.VISIBLE
            return
        }

        gridLayout.run {
            contentColumnSize = this@AppboxContentSectionFragment.columnCount
            // These are references bound to this instance, so subclass overrides of
            // onClickFavorite and onClickItem receive the grid's events.
            onFavoriteChangedEvent = ::onClickFavorite
            onItemClick = ::onClickItem
            // Favorite support is checked again on every successful load.
            useFavoriteSdk = AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())
            setItems(response.contentList)
        }
    }

    override fun onComplete(response: AppboxContentListResponse) {
        AppboxCoreUtil.runOnUiThread {
            // The callback can arrive after the fragment has been detached, and the view lookups
            // below need a live fragment, so a null context ends the handler.
            if (context == null) {
                return@runOnUiThread
            }

            // ローディング画面を非表示にし、取得したリストをグリッド表示する
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }

            // ローディング画面を非表示にし、APIの読み込みが失敗したことを表示する
            progressBar.visibility = View.GONE
            // The error layout contains the reload button that initLayout wires back to
            // triggerRequest.
            errorLayout.visibility = View.VISIBLE
            onLoadError(e)
        }
    }

    /**
     * コンテンツ一覧でアイテムがクリックされたときの処理
     *
     * @param item クリックした対象
     */
    open fun onClickItem(item: AppboxContentListItem) {
        // 遷移先でお気に入りしたときの為に退避する
        selectedContentId = item.id

        // コンテンツ詳細画面へ遷移する
        startContentDetailForResult.launch(
            AppboxContentUiManager.getDetailViewIntent(
                requireContext(),
                item.id
            )
        )
    }

    /**
     * コンテンツ詳細から戻ってきたときの処理
     */
    open fun onReturnFromContentDetail() {
        // コンテンツ詳細でお気に入りチェックを編集されたかもしれないので復元する
        checkFavoriteStatus()
    }

    /**
     * お気に入りのチェック状態を取得してセットする
     */
    open fun checkFavoriteStatus() {
        if (!AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
            return
        }

        // The ID is copied and then cleared, so each return from the detail screen triggers one
        // check. The captured value keeps the later grid update tied to that item even if another
        // item is opened meanwhile.
        val targetContentId = selectedContentId
        selectedContentId = 0

        AppboxContentClient.checkFavoriteStatus(
            requireContext(),
            targetContentId,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(result: Boolean) {
                    AppboxCoreUtil.runOnUiThread {
                        if (context == null) {
                            return@runOnUiThread
                        }

                        // お気に入りチェック状態を反映する
                        gridLayout.updateFavoriteStatus(targetContentId, result)
                    }
                }

                // Failures are ignored, so the grid keeps showing whatever favorite mark it
                // already had.
                override fun onError(appboxError: AppboxError) {
                    // do nothing
                }
            }
        )
    }

    /**
     * コンテンツ一覧で「♡」アイコンが押されたときの処理
     *
     * @param item アイコンを押した対象
     * @param isFavorite お気に入りに追加するときはtrue
     */
    open fun onClickFavorite(item: AppboxContentListItem, isFavorite: Boolean) {
        // Both calls are made without a callback, so their outcome is not reflected in this
        // fragment.
        if (isFavorite) {
            AppboxContentFavoriteClient.addFavorite(requireContext(), item.id)
        } else {
            AppboxContentFavoriteClient.deleteFavorite(requireContext(), item.id)
        }
    }
}
