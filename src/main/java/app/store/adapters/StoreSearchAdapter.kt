/*
 * Keeps the base search adapter's item list, view types and binding, and supplies only custom
 * layouts. onCreateViewHolder maps the view type reported by getItemViewType to one of four
 * layouts, pairing each with its matching holder class. The remaining overrides defer to the base
 * adapter unchanged.
 */
package app.store.adapters

import android.content.Context
import android.view.ViewGroup

import java.util.ArrayList

import jp.co.ma_go.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreSearchAdapter
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreSearchFragment.SearchCallback

class StoreSearchAdapter(
    context: Context,
    historyList: ArrayList<AppboxStoreSearchItem>,
    callback: SearchCallback
) : AppboxStoreSearchAdapter(
    context,
    historyList,
    callback
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // 1: keyword, 2: city selection, 3: history label, anything else: history entry
        return when (viewType) {
            1 -> {
                val v = inflater.inflate(R.layout.appbox_store_search_item_keyword, parent, false)
                ViewHolder.KeywordViewHolder(v)
            }
            2 -> {
                val v = inflater.inflate(R.layout.appbox_store_search_item_select_city, parent, false)
                ViewHolder.SelectCityViewHolder(v)
            }
            3 -> {
                val v = inflater.inflate(R.layout.appbox_store_search_item_history_label, parent, false)
                ViewHolder.HistoryLabelViewHolder(v)
            }
            else -> {
                val v = inflater.inflate(R.layout.appbox_store_search_item_history, parent, false)
                ViewHolder.HistoryViewHolder(v)
            }
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
    }
}
