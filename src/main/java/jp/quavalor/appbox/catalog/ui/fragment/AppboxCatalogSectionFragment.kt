/*
 * Loads one category's goods through the catalog client and shows them in a grid, switching
 * between progress, error, empty and grid views. newInstance stores the category, item count and
 * column count as arguments, and lazy properties read them back. onViewCreated assigns rootView,
 * wires the reload button and starts the request. The fragment is its own callback: both results
 * go to the UI thread, reset the progress and error views, then reach overridable hooks. Clicking
 * an item stores its id in selectedCatalogId and opens the detail screen; on return, that item's
 * favorite state is checked again and pushed into the grid.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogListApiParameters
import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogSectionGridLayout
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * [jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient.getCatalogGoodsList] で
 * 商品リストを取得し、セクション形式で表示するフラグメントです。
 */
open class AppboxCatalogSectionFragment :
  Fragment(),
  AppboxAsyncCallback<AppboxCatalogGoodsListResponse> {

  // region 変数

  /**
   * ルートビュー
   */
  lateinit var rootView: ViewGroup

  /**
   * 選択したカタログID
   */
  var selectedCatalogId = 0

  /**
   * 表示するアイテム数
   */
  val itemCount: Int by lazy {
    (arguments ?: throw IllegalArgumentException("アイテム件数を指定してください")).getInt(KEY_ITEM_COUNT)
  }

  /**
   * 表示するカテゴリID
   */
  val categoryId: Int by lazy {
    (arguments ?: throw IllegalArgumentException("カテゴリーIDを指定してください")).getInt(KEY_CATEGORY_ID)
  }

  /**
   * グリッドのカラム数
   */
  val columnCount: Int by lazy {
    (arguments ?: throw IllegalArgumentException("カラム数を指定してください")).getInt(KEY_COLUMN_COUNT)
  }

  /**
   * エラー表示用ルートビュー
   */
  val errorLayout: ViewGroup get() =
    // Looked up on each use, so it requires rootView to be assigned already.
    rootView.findViewById(R.id.appbox_catalog_error_layout)

  /**
   * 結果がない場合のレイアウト
   */
  val emptyResultLayout: View get() =
    rootView.findViewById(R.id.appbox_catalog_section_empty_layout)

  /**
   * プログレスバー
   */
  val progressBar: ProgressBar get() =
    rootView.findViewById(R.id.appbox_catalog_progressbar)

  /**
   * Registered from a property initializer, so it runs while the fragment is being constructed,
   * before it is created. The result code and data are ignored, so every return from the detail
   * screen, including a cancel, rechecks the favorite state.
   */
  val startCatalogDetailForResult: ActivityResultLauncher<Intent> = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) {
    // 詳細画面から戻ってきたらお気に入り状態を再取得
    onReturnFromCatalogDetail()
  }

  /**
   * グリッドレイアウト
   */
  val gridLayout: AppboxCatalogSectionGridLayout get() =
    rootView.findViewById(R.id.appbox_catalog_section_grid_layout)

  // endregion

  // region LifeCycle

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The view is not attached here because the fragment manager adds it. onViewCreated casts it
    // to ViewGroup, so the layout root must be a ViewGroup or the cast throws.
    return inflater.inflate(R.layout.appbox_catalog_section_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // rootView must be set before initLayout and triggerRequest, because every view lookup
    // reads it and would throw if it were still unassigned.
    super.onViewCreated(view, savedInstanceState)
    // 変数の初期化
    rootView = view as ViewGroup
    // 初期レイアウトの構築
    initLayout()
    // 初期処理の実行
    triggerRequest()
  }

  // endregion

  // region Callback

  @Suppress("CyclomaticComplexMethod")
  override fun onComplete(result: AppboxCatalogGoodsListResponse) {
    // 画面更新のためUIスレッドへ
    AppboxCoreUtil.runOnUiThread {
      // A null context means the fragment is detached. Touching the views or calling
      // requireContext would then fail, so the response is dropped.
      if (context == null) {
        return@runOnUiThread
      }
      // UIの更新
      progressBar.visibility = View.GONE
      // A successful reload hides an error left from the previous attempt. The empty layout is not
      // touched here because triggerRequest already hid it.
      errorLayout.visibility = View.GONE
      // Subclasses overriding onLoadResponse see the progress bar and error layout already hidden.
      onLoadResponse(result)
    }
  }

  /**
   * Unlike the favorite callback, the error here may be null, and it is passed unchanged to
   * onLoadError.
   */
  override fun onError(result: AppboxError?) {
    // 画面更新のためUIスレッドへ
    AppboxCoreUtil.runOnUiThread {
      if (context == null) {
        return@runOnUiThread
      }
      // UIの更新
      progressBar.visibility = View.GONE
      // The error layout stays visible until the user presses reload, which runs triggerRequest
      // again.
      errorLayout.visibility = View.VISIBLE
      onLoadError(result)
    }
  }

  // endregion

  // region Layout

  open fun initLayout() {
    rootView.findViewById<Button>(R.id.appbox_catalog_reload_button).setOnClickListener {
      EventAction.setLambdaAction(arrayOf(this, it))
      // A reload repeats the initial request exactly, from offset 0 with the same limit and
      // category.
      triggerRequest()
    }
  }

  // endregion

  // region Event

  open fun onLoadError(result: AppboxError?) {
    // 必要に応じて実装
  }

  /**
   * アイテムが選択されたときのイベントです。
   */
  open fun onClickCatalog(catalog: AppboxCatalogGoods) {
    // 選択したカタログIDを保持しておく
    selectedCatalogId = catalog.goodsId
    // 詳細画面へ遷移
    startCatalogDetailForResult.launch(AppboxCatalogUiManager.getDetailViewIntent(requireContext(), catalog.goodsId))
  }

  /**
   * お気に入りの状態が変更された場合のイベントです。
   */
  open fun onFavoriteChanged(catalog: AppboxCatalogGoods, favorite: Boolean) {
    // お気に入りを更新
    if (favorite) {
      // The change is sent with no callback, so if it fails the grid keeps the state the user
      // chose.
      AppboxCatalogFavoriteClient.addFavorite(requireContext(), catalog.goodsId)
    } else {
      AppboxCatalogFavoriteClient.deleteFavorite(requireContext(), catalog.goodsId)
    }
  }

  /**
   * 商品リストを取得した際のイベントです。
   */
  open fun onLoadResponse(response: AppboxCatalogGoodsListResponse) {
    // 結果がない場合
    if (response.goods.isEmpty()) {
      // 結果なしの表示
      emptyResultLayout.visibility = View.VISIBLE
      // Returns before the grid is configured, so nothing else on the screen is changed.
      return
    }
    // グリッドレイアウトの表示
    gridLayout.let {
      // リスナーの生成
      it.onFavoriteChangedEvent = this::onFavoriteChanged
      // Bound references to this fragment, so subclass overrides of onFavoriteChanged and
      // onClickCatalog receive the grid's events.
      it.onItemClick = this::onClickCatalog
      // カラム数の設定
      it.catalogColumnCount = columnCount
      // FavoriteSDKの使用可否指定
      it.useFavoriteSdk = AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())
      // アイテムの設定
      it.setItems(response.goods)
    }
  }

  /**
   * カタログ詳細画面からこの画面に戻った際に走るイベントです。
   */
  open fun onReturnFromCatalogDetail() {
    // お気に入り状態を取得
    checkFavoriteStatus()
  }

  // endregion

  // region Process

  /**
   * リクエストを実行します。
   */
  open fun triggerRequest() {
    // データ取得中の表示
    progressBar.visibility = View.VISIBLE
    // Resets all three state views. For example, after an error, pressing reload hides the error
    // layout and shows progress until a callback arrives.
    errorLayout.visibility = View.GONE
    // 結果なしレイアウト非表示
    emptyResultLayout.visibility = View.GONE

    // SDKを使用してアイテムを取得
    val parameters = AppboxCatalogListApiParameters().apply {
      // Offset is always 0, so only the first page of goods is ever requested.
      offset = 0
      // With newInstance(5, 10, 2), this asks for at most 10 goods in category 5. A missing key
      // reads as 0 from the Bundle.
      limit = itemCount
      categoryIds = listOf(categoryId)
    }
    // Passing this means the response comes back through onComplete or onError above.
    AppboxCatalogClient.getCatalogGoodsList(
      requireContext(),
      parameters,
      this
    )
  }

  /**
   * お気に入りの状態を確認します。
   */
  @Suppress("SpreadOperator")
  open fun checkFavoriteStatus() {
    // FavoriteSDKが使用できるかを確認
    if (!AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())) {
      // Without the favorite SDK, selectedCatalogId is not reset and keeps the last clicked id.
      return
    } else {
      // 選択したカタログIDを保持
      val targetCatalogId = selectedCatalogId
      // The id is used once per return. The local copy ensures the callback updates the item that
      // was clicked, even if selectedCatalogId changes while the check is running.
      selectedCatalogId = 0
      // お気に入りの状態を確認
      AppboxCatalogFavoriteClient.checkFavoriteStatus(requireContext(),
        targetCatalogId,
        object : AppboxAsyncCallback<Boolean> {
          override fun onComplete(result: Boolean) {
            // UIスレッドでお気に入りのアイコンを更新
            AppboxCoreUtil.runOnUiThread {
              // コンテキストが無ければ更新しない
              if (context == null) {
                return@runOnUiThread
              }
              // お気に入りを更新
              gridLayout.updateFavoriteStatus(targetCatalogId, result)
            }
          }

          // A failed check is ignored, so the grid keeps the favorite icon it already showed.
          override fun onError(result: AppboxError) {
          }
        }
      )
    }
  }

  // endregion

  companion object {

    // region 定数

    const val KEY_COLUMN_COUNT = "KEY_COLUMN_COUNT"
    /**
     * Each key is written by newInstance and read by the matching lazy property, so both sides
     * must use the same constant.
     */
    const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"
    const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"

    // endregion

    // region インスタンス生成

    @JvmStatic
    fun newInstance(categoryId: Int, itemCount: Int, columnCount: Int): AppboxCatalogSectionFragment {
      // The lazy properties throw IllegalArgumentException on first read if arguments are null.
      // That first read happens in triggerRequest when it accesses itemCount, so an instance
      // created without arguments fails there.
      return AppboxCatalogSectionFragment().apply {
        // Keeping the values in fragment arguments lets the framework restore them when it
        // recreates the fragment.
        arguments = Bundle().apply {
          // カテゴリIDをセット
          putInt(KEY_CATEGORY_ID, categoryId)
          // カラム数をセット
          putInt(KEY_COLUMN_COUNT, columnCount)
          // 表示するアイテム数
          putInt(KEY_ITEM_COUNT, itemCount)
        }
      }
    }

    // endregion

  }
}
