/*
 * Shows the given image URLs as a list of thumbnails in which at most one row is marked selected.
 * Each Item in items pairs a URL with its mutable selected flag, and this flag is shared by
 * binding and resetSelected. A click first passes the row's URL to onClick and then moves the
 * selection to that row, which rebinds every row.
 */
package jp.quavalor.appbox.catalog.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxCatalogDetailFlyerListAdapter(
    context: Context,
    urls: List<String>,
    val onClick: (String) -> Unit,
) : RecyclerView.Adapter<AppboxCatalogDetailFlyerListAdapter.ViewHolder>() {

    val items: ArrayList<Item> = arrayListOf()
    open val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * With urls ["a", "b"], items becomes (a, true), (b, false); an empty list gives no items and
     * no selection.
     */
    init {
        // 先頭の項目を選択状態にする
        urls.forEachIndexed { index, s ->
            items.add(Item(s, index == 0))
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.networkImageView.setStatefulScaleType(
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE,
        )
        holder.networkImageView.setImageUrl(item.url, R.drawable.ic_noimage)

        // items is filled only in init, so the bind-time position captured here stays a valid
        // index.
        holder.itemView.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, position, view))
            onClick.invoke(items[position].url)
            // The selection moves only after onClick returns, so if onClick throws, the highlight
            // stays where it was.
            resetSelected(position)
        }
        // This is set on every bind because holders are recycled; without it, a reused view could
        // keep another row's highlight.
        holder.itemView.isSelected = item.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.appbox_catalog_flyer_list_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * For position 2 of 4 the flags become false, false, true, false; a position outside the list
     * leaves none selected. A full refresh is used because both the old and the new selected rows
     * change.
     */
    open fun resetSelected(position: Int) {
        items.forEachIndexed { index, item ->
            item.isSelected = index == position
        }
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val networkImageView: NetworkImageView =
            itemView.findViewById(R.id.appbox_catalog_flyer_pager_image_view)
    }

    data class Item(
        val url: String,
        var isSelected: Boolean,
    )
}
