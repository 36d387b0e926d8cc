/*
 * Adapter for a spinner that shows the name of each PrefectureAdapterItem. The closed spinner uses
 * one layout and the drop-down rows use another, and both paths reuse convertView when one is
 * given.
 */
package jp.quavalor.appbox.store.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem

open class AppboxStorePrefectureCityAdapter(
    context: Context,
    val itemList: List<PrefectureAdapterItem>
) : ArrayAdapter<PrefectureAdapterItem>(context, R.layout.appbox_store_search_spinner_item, itemList) {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view keeps its layout and only its text is replaced. If the layout lacks the
        // name view, the ?.let skips the update.
        val view = convertView ?: inflater.inflate(R.layout.appbox_store_search_spinner_item, parent, false)
        view.findViewById<TextView>(R.id.appbox_store_search_spinner_item_name_text_view)?.let {
            it.text = itemList[position].name
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down rows use their own layout but the same name view id, so one lookup serves both
        // methods.
        val view = convertView ?: inflater.inflate(R.layout.appbox_store_search_spinner_drop_down, parent, false)
        view.findViewById<TextView>(R.id.appbox_store_search_spinner_item_name_text_view)?.let {
            it.text = itemList[position].name
        }
        return view
    }
}
