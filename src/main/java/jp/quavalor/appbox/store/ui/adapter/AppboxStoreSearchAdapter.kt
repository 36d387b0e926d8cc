/*
 * A RecyclerView adapter that draws a search screen as one flat list of four row kinds: a keyword
 * search box, a city selector, a history heading and history entries. getItemViewType maps each
 * item's itemType to an int constant, and onCreateViewHolder turns that constant into a layout and
 * a matching holder subtype. onBindViewHolder then branches on the holder subtype to set the label
 * and wire input and clicks to the shared OnActionListener. updateItemList swaps the whole list
 * and redraws every row.
 */
package jp.quavalor.appbox.store.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView

import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem

/**
 * itemList is read by position in three callbacks, so it must only be replaced through
 * updateItemList, which also notifies the view.
 */
open class AppboxStoreSearchAdapter(context: Context, open var itemList: List<AppboxStoreSearchItem>, val onActionListener: OnActionListener) : RecyclerView.Adapter<AppboxStoreSearchAdapter.ViewHolder>() {

    /**
     * Created once from the constructor context and reused for every row that onCreateViewHolder
     * inflates.
     */
    val inflater = LayoutInflater.from(context)

    /**
     * Sealed, so the when in onBindViewHolder can cover all four subtypes without an else branch;
     * each subtype finds its view once, when the holder is created.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        class KeywordViewHolder(itemView: View) : ViewHolder(itemView) {
            val searchView = itemView.findViewById<SearchView>(R.id.appbox_store_search_keyword_search_view)
        }

        class SelectCityViewHolder(itemView: View) : ViewHolder(itemView) {
            val valueTextView = itemView.findViewById<TextView>(R.id.appbox_store_search_item_value_text_view)
        }

        class HistoryLabelViewHolder(itemView: View) : ViewHolder(itemView) {
            val valueTextView = itemView.findViewById<TextView>(R.id.appbox_store_search_item_value_text_view)
        }

        class HistoryViewHolder(itemView: View) : ViewHolder(itemView) {
            val valueTextView = itemView.findViewById<TextView>(R.id.appbox_store_search_item_value_text_view)
        }
    }

    /**
     * Keyword callbacks receive the nullable text straight from SearchView, while onClickAction
     * receives the bound list item itself.
     */
    interface OnActionListener {
        fun onKeywordSearchAction(keyword: String?)
        fun onKeywordChangeAction(keyword: String?)
        fun onClickAction(item: AppboxStoreSearchItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = itemList[position]
        when (holder) {
            is ViewHolder.KeywordViewHolder -> {
                // Shows the label as the current query without submitting it
                holder.searchView.setQuery(item.label, false)

                // setQuery runs before this listener is attached, so on a first bind the label is
                // not reported back as a keyword change.
                holder.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextChange(newText: String?): Boolean {
                        onActionListener.onKeywordChangeAction(newText)
                        // Returning false leaves SearchView's default handling of the text change
                        // in place.
                        return false
                    }

                    override fun onQueryTextSubmit(query: String?): Boolean {
                        onActionListener.onKeywordSearchAction(query)
                        // Returning true marks the submit as handled, so SearchView does not run
                        // its own default search action.
                        return true
                    }
                })
            }
            is ViewHolder.SelectCityViewHolder -> {
                holder.valueTextView.text = item.label
                holder.itemView.setOnClickListener {
                    // The adapter, the bound item and the clicked view are handed to EventAction
                    // before the listener is notified.
                    EventAction.setLambdaAction(arrayOf(this, item, it))
                    onActionListener.onClickAction(item)
                }
            }
            is ViewHolder.HistoryLabelViewHolder -> {
                holder.valueTextView.text = item.label
                // The heading row is given no click handler, so tapping it forwards nothing to the
                // listener.
                holder.itemView.setOnClickListener(null)
            }
            is ViewHolder.HistoryViewHolder -> {
                holder.valueTextView.text = item.label
                holder.itemView.setOnClickListener {
                    EventAction.setLambdaAction(arrayOf(this, item, it))
                    onActionListener.onClickAction(item)
                }
            }
        }
    }

    /**
     * View-type ids for the four row kinds; getItemViewType returns 0 for any item type not listed
     * here.
     */
    companion object {
        const val TYPE_KEYWORD = 1
        const val TYPE_SELECT_CITY = 2
        const val TYPE_HISTORY_LABEL = 3
        const val TYPE_HISTORY = 4
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * For example, an item whose itemType is HISTORY yields 4, so onCreateViewHolder inflates the
     * history layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position].itemType) {
            AppboxStoreSearchItem.ItemType.KEYWORD -> TYPE_KEYWORD
            AppboxStoreSearchItem.ItemType.SELECT_CITY -> TYPE_SELECT_CITY
            AppboxStoreSearchItem.ItemType.HISTORY_LABEL -> TYPE_HISTORY_LABEL
            AppboxStoreSearchItem.ItemType.HISTORY -> TYPE_HISTORY
            else -> 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_KEYWORD -> ViewHolder.KeywordViewHolder(inflater.inflate(R.layout.appbox_store_search_item_keyword, parent, false))
            TYPE_SELECT_CITY -> ViewHolder.SelectCityViewHolder(inflater.inflate(R.layout.appbox_store_search_item_select_city, parent, false))
            TYPE_HISTORY_LABEL -> ViewHolder.HistoryLabelViewHolder(inflater.inflate(R.layout.appbox_store_search_item_history_label, parent, false))
            else -> ViewHolder.HistoryViewHolder(inflater.inflate(R.layout.appbox_store_search_item_history, parent, false))
        }
    }

    /**
     * Rebinds every row without diffing, so the keyword row's query text is reset from its item's
     * label.
     */
    fun updateItemList(list: List<AppboxStoreSearchItem>) {
        this.itemList = list
        notifyDataSetChanged()
    }
}
