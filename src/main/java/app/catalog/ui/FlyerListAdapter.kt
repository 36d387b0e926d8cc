/*
 * Shows flyer image urls as a selectable list. Each row loads its item's url, falls back to the
 * noimage drawable, and takes its highlight from the item's selected flag. A tap passes that
 * item's url to the base adapter's onClick callback and then has the base reset selection at that
 * position.
 */
package app.catalog.ui

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailFlyerListAdapter

class FlyerListAdapter(
    context: Context,
    list: List<String>,
    imageSetter: (String) -> Unit
) : AppboxCatalogDetailFlyerListAdapter(context, list, imageSetter) {

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = super.items[position]
        holder.networkImageView.setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
        holder.networkImageView.setImageUrl(item.url, R.drawable.noimage)
        holder.itemView.setOnClickListener {
            onClick.invoke(items[position].url)
            super.resetSelected(position)
        }
        // The selected state is set on every bind, so a recycled view does not keep the previous
        // row's highlight.
        holder.itemView.isSelected = item.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.appbox_catalog_flyer_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun resetSelected(position: Int) {
        super.resetSelected(position)
    }
}
