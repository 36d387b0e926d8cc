/*
 * Shows a store search screen as a vertical list whose rows come from
 * AppboxStoreUtils.createSearchItems for the current keyword, rebuilt on every resume. The adapter
 * reports taps and keyword edits back through an OnActionListener. History rows reopen the store
 * list with their saved keyword, prefecture or city, and the city row opens the prefecture picker.
 * A submitted keyword is trimmed, tracked, stored as history and used to open the store list.
 * keyword is the shared state and survives recreation through the saved-state Bundle.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration

import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.AppboxStoreUtils
import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.ui.AppboxStoreListActivity
import jp.quavalor.appbox.store.ui.AppboxStorePrefectureActivity
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreSearchAdapter

/**
 * 店舗の検索フラグメントです。
 *
 * The fragment to search stores.
 */
open class AppboxStoreSearchFragment : Fragment() {

    companion object {

        /**
         * Bundle key under which onSaveInstanceState stores keyword and onCreate reads it back.
         */
        const val KEY_KEYWORD = "KEY_KEYWORD"
    }

    // Instance state.
    lateinit var adapter : AppboxStoreSearchAdapter
    /**
     * Latest keyword text: set on every edit, replaced by its trimmed form on search, and passed
     * to createSearchItems in onResume.
     */
    var keyword = ""

    // ------------
    // Life cycle.
    // ------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has saved state; a missing string falls back to an empty
        // keyword.
        savedInstanceState?.let {
            keyword = it.getString(KEY_KEYWORD) ?: ""
        }
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View? {
        return inflater.inflate(R.layout.appbox_store_search_fragment, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the rows each time the screen returns, so history saved before the store list
        // opened appears on return. The lateinit adapter is assigned in initLayout from
        // onViewCreated, which runs before onResume; an override of initLayout that skips it makes
        // this line throw.
        adapter.updateItemList(AppboxStoreUtils.createSearchItems(requireContext(), keyword))
        // Paired with searchDisappear in onPause, so each resume-pause span reports one event of
        // each kind.
        AppboxTrackEventStore.searchAppear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventStore.searchDisappear(requireContext())
    }

    override fun onSaveInstanceState(outState : Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_KEYWORD, keyword)
    }


    // ----------------
    // Initialization.
    // ----------------

    open fun initLayout() {
        // Adapter.
        adapter = AppboxStoreSearchAdapter(requireContext(), ArrayList<AppboxStoreSearchItem>(), object : AppboxStoreSearchAdapter.OnActionListener {
            override fun onClickAction(item : AppboxStoreSearchItem) {
                when (item.itemType) {
                    AppboxStoreSearchItem.ItemType.HISTORY       -> onSelectSearchHistory(item)
                    AppboxStoreSearchItem.ItemType.SELECT_CITY   -> onClickPrefectureSearch()
                    else                                         -> {}
                }
            }
            override fun onKeywordChangeAction(keyword : String?) {
                // Stores the raw text only; trimming waits until a search is submitted.
                this@AppboxStoreSearchFragment.keyword = keyword ?: ""
            }
            override fun onKeywordSearchAction(keyword : String?) {
                // A null keyword does nothing. Otherwise the trimmed value is stored first, so the
                // tracking event, the saved history and the store list all get the same text.
                keyword?.let {
                    this@AppboxStoreSearchFragment.keyword = trimKeyword(it)
                    AppboxTrackEventStore.search(requireContext(), this@AppboxStoreSearchFragment.keyword)
                    AppboxStoreClient.saveSearchHistory(requireContext(), AppboxStoreSearchHistory.keywordOf(this@AppboxStoreSearchFragment.keyword))
                    callStoreListWithKeyword(this@AppboxStoreSearchFragment.keyword)
                }
            }
        })
        // Recycler.
        view?.let {
            // If view is null, the adapter is still built but attached to no list.
            val recyclerView : RecyclerView = it.findViewById(R.id.appbox_store_search_recycler_view)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }
    }


    // -------------------
    // Util, Call others.
    // -------------------

    open fun trimKeyword(keyword : String?) : String {
        // A null keyword gives an empty string. For "  tokyo\n  station", trimIndent drops the
        // shared two-space indent to give "tokyo\nstation", and the regex removes the break,
        // giving "tokyostation".
        var trimKeyword = ""

        if (null != keyword) {
            trimKeyword = keyword
                .trimIndent() // Remove the common indent of the lines.
                .replace(Regex("\\r\\n|\\n|\\r"), "") // Remove line breaks.
        }

        return trimKeyword
    }

    open fun callStoreListWithKeyword(keyword : String) {
        // Each of the three store-list calls fills one kind of search field (keyword, prefecture,
        // or prefecture plus city) and passes null for the rest; each passes true as the last
        // argument.
        startActivity(AppboxStoreListActivity.createIntent(requireContext(), keyword, null, null, true))
    }

    open fun callStoreListWithPrefecture(prefectureCode : String) {
        startActivity(AppboxStoreListActivity.createIntent(requireContext(), null, prefectureCode, null, true))
    }

    open fun callStoreListWithCity(prefectureCode : String, cityCode : String) {
        startActivity(AppboxStoreListActivity.createIntent(requireContext(), null, prefectureCode, cityCode, true))
    }

    open fun onClickPrefectureSearch() {
        startActivity(AppboxStorePrefectureActivity.createIntent(requireContext()))
    }

    open fun onSelectSearchHistory(item : AppboxStoreSearchItem) {
        // The chosen entry is saved again before navigating. A search type outside the three
        // handled ones still saves an empty history object but opens nothing.
        saveSearchHistory(item)
        when (item.searchType) {
            AppboxStoreSearchHistory.Type.KEYWORD    -> callStoreListWithKeyword(item.keyword)
            AppboxStoreSearchHistory.Type.PREFECTURE -> callStoreListWithPrefecture(item.prefectureCode)
            AppboxStoreSearchHistory.Type.CITY       -> callStoreListWithCity(item.prefectureCode, item.cityCode)
            else                                     -> {}
        }
    }

    open fun saveSearchHistory(item : AppboxStoreSearchItem) {
        val history : AppboxStoreSearchHistory = when (item.searchType) {
            AppboxStoreSearchHistory.Type.KEYWORD    -> AppboxStoreSearchHistory.keywordOf(item.keyword)
            AppboxStoreSearchHistory.Type.PREFECTURE -> AppboxStoreSearchHistory.prefectureOf(item.prefectureCode, item.prefectureName)
            AppboxStoreSearchHistory.Type.CITY       -> AppboxStoreSearchHistory.cityOf(item.prefectureCode, item.prefectureName, item.cityCode, item.cityName)
            else                                     -> AppboxStoreSearchHistory()
        }
        AppboxStoreClient.saveSearchHistory(requireContext(), history)
    }
}
