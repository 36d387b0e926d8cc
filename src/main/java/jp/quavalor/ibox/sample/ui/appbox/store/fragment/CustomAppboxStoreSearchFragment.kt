/*
 * Customizes the base store search fragment: it inflates the search layout, gives its RecyclerView
 * a StoreSearchAdapter that starts with an empty item list, and routes the adapter's callbacks.
 * Keyword edits and submitted searches both write the inherited keyword property, and a submit
 * also sends a tracking event, saves a history entry and opens the store list. Keyword, prefecture
 * and city results each open an activity through an explicit intent. initLayout reaches the
 * RecyclerView through view, so it wires nothing unless onCreateView has already returned the
 * inflated layout.
 */
package jp.quavalor.ibox.sample.ui.appbox.store.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import app.store.adapters.StoreSearchAdapter
import jp.co.ma_go.R
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreSearchAdapter
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreSearchFragment
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStorePrefectureActivity

class CustomAppboxStoreSearchFragment : AppboxStoreSearchFragment() {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    typealias SearchCallback = AppboxStoreSearchAdapter.OnActionListener

    /*** 画面表示時にLayoutを構成する処理 */
    override fun initLayout() {
        // テーブルViewのコンテキスト生成
        val context = requireContext()
        // テーブルViewへ渡すデータリスト構築
        val items = arrayListOf<AppboxStoreSearchItem>()
        // テーブルViewのOnActionListener構築
        val listener = object : AppboxStoreSearchAdapter.OnActionListener {
            // TODO 個別にアクションが必要な入力欄のコンポーネントがある場合は実装を行う
            override fun onKeywordChangeAction(keyword: String?) {
                // Stores the text as typed, untrimmed; a null keyword becomes an empty string, and
                // trimming happens only on submit.
                this@CustomAppboxStoreSearchFragment.keyword = keyword ?: ""
            }
            override fun onKeywordSearchAction(keyword: String?) {
                // A null keyword does nothing: no tracking, no history and no navigation.
                keyword?.also {
                    // The trimmed value is stored first so that tracking, history and the store
                    // list all receive the same string, e.g. "  cafe " becomes "cafe" for all
                    // three.
                    this@CustomAppboxStoreSearchFragment.keyword = trimKeyword(it)
                    // 検索時のトラッキング
                    AppboxTrackEventStore.search(requireContext(), this@CustomAppboxStoreSearchFragment.keyword)
                    // 検索履歴保存
                    AppboxStoreClient.saveSearchHistory(requireContext(), AppboxStoreSearchHistory.keywordOf(this@CustomAppboxStoreSearchFragment.keyword))
                    // キーワード検索実行
                    callStoreListWithKeyword(this@CustomAppboxStoreSearchFragment.keyword)
                }
            }
            override fun onClickAction(item: AppboxStoreSearchItem) {
                // Only city selection and history rows react to taps; any other item type is
                // ignored.
                when (item.itemType) {
                    AppboxStoreSearchItem.ItemType.SELECT_CITY -> onClickPrefectureSearch()
                    // Delegates to onSelectSearchHistory, which below only calls the base
                    // implementation.
                    AppboxStoreSearchItem.ItemType.HISTORY -> onSelectSearchHistory(item)
                    else -> {}
                }
            }
        }
        // テーブルViewのセットを行う
        adapter = StoreSearchAdapter(context, items, listener)
        // テーブルViewを取得
        view?.let { root ->
            root.findViewById<RecyclerView>(R.id.appbox_store_search_recycler_view).also {
                // カスタマイズしたテーブルを設定する
                it.adapter = adapter
                // RecyclerView レイアウトセットを行う
                it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                // RecyclerView 区切り線セットを行う
                it.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            }
        }
    }

    /*** 「市区町村から探す」をタップした時の処理 */
    override fun onClickPrefectureSearch() {
        // Opens the prefecture selection screen with a plain explicit intent carrying no extras.
        CustomAppboxStorePrefectureActivity.INITIAL_PAGE.also {
            // TODO 任意のActivityの呼び出しを行う
            startActivity(Intent(requireContext(), CustomAppboxStorePrefectureActivity::class.java))
        }
    }

    /*** 市区町村での店舗リストを呼び出す (市区町村からの検索の場合）*/
    override fun callStoreListWithCity(prefectureCode: String, cityCode: String) {
        // Passes both codes as named arguments; the keyword and prefecture-only launchers below
        // differ only in passing a single argument to the same builder.
        CustomAppboxStoreListActivity.INITIAL_PAGE.also {
            // TODO 任意のActivityの呼び出しを行う
            startActivity(CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(requireContext(), prefecture = prefectureCode, city = cityCode))
        }
    }

    /*** 店舗リストを呼び出す(キーワードからの検索の場合） */
    override fun callStoreListWithKeyword(keyword: String) {
        CustomAppboxStoreListActivity.INITIAL_PAGE.also {
            // TODO 任意のActivityの呼び出しを行う
            startActivity(CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(requireContext(), keyword = keyword))
        }
    }

    /*** 店舗リストを呼び出す (都道府県からのリストの場合）*/
    override fun callStoreListWithPrefecture(prefectureCode: String) {
        CustomAppboxStoreListActivity.INITIAL_PAGE.also {
            // TODO 任意のActivityの呼び出しを行う
            startActivity(CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(requireContext(), prefecture = prefectureCode))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyword is restored from the saved state under "KEY_KEYWORD"; on first creation it
        // keeps its inherited value.
        savedInstanceState?.let {
            // A saved bundle without the key yields an empty keyword rather than keeping the
            // inherited value.
            this.keyword = it.getString("KEY_KEYWORD") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appbox_store_search_fragment, container, false)
    }

    /**
     * This and each later override only call the superclass, so lifecycle, history selection,
     * trimming and history saving keep the base fragment's behavior.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSelectSearchHistory(item: AppboxStoreSearchItem) {
        super.onSelectSearchHistory(item)
    }

    override fun trimKeyword(keyword: String?): String {
        // Used by the submit callback above before the keyword is tracked, saved and searched.
        return super.trimKeyword(keyword)
    }

    override fun saveSearchHistory(item: AppboxStoreSearchItem) {
        super.saveSearchHistory(item)
    }
}
