/*
 * Shows prefecture items in a spinner, using one layout for the closed spinner and another for its
 * drop-down rows; both show the item's name in a TextView with the same id. Each method reuses
 * convertView when given and inflates only when it is null.
 */
package app.store.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.util.ArrayList

import jp.co.ma_go.R
import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem
import jp.quavalor.appbox.store.ui.adapter.AppboxStorePrefectureCityAdapter

class PrefectureSpinnerAdapter(
    context: Context,
    itemList: ArrayList<PrefectureAdapterItem>
) : AppboxStorePrefectureCityAdapter(context, itemList) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v: View? = convertView
        if (v == null) {
            v = inflater.inflate(R.layout.appbox_store_search_spinner_item, parent, false)
        }
        val nameTextView = v?.findViewById<TextView>(R.id.appbox_store_search_spinner_item_name_text_view)
        // The cast throws if itemList holds an entry that is not a PrefectureAdapterItem; if the
        // layout lacks the name view, the text is simply not set.
        nameTextView?.text = (itemList[position] as PrefectureAdapterItem).name
        return v!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var v: View? = convertView
        if (v == null) {
            v = inflater.inflate(R.layout.appbox_store_search_spinner_drop_down, parent, false)
        }
        val nameTextView = v?.findViewById<TextView>(R.id.appbox_store_search_spinner_item_name_text_view)
        nameTextView?.text = (itemList[position] as PrefectureAdapterItem).name
        return v!!
    }
}
