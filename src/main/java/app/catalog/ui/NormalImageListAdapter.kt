/*
 * Shows a list of image urls, each in a row inflated from the detail normal-image layout. A null
 * or empty url sets the noimage drawable directly and returns before any scale type or url is
 * applied, so no load is started for that row.
 */
package app.catalog.ui

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailNormaImageAdapter

class NormalImageListAdapter(context: Context, list: ArrayList<String>) : AppboxCatalogDetailNormaImageAdapter(context,list) {

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageUrl = imageUrls[position]
        if (TextUtils.isEmpty(imageUrl)) {
            holder.imageView.setImageResource(R.drawable.noimage)
            return
        }
        // FIT_CENTER is passed first here, where the thumbnail and flyer adapters pass
        // CENTER_CROP.
        holder.imageView.setStatefulScaleType(ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_INSIDE)
        holder.imageView.setImageUrl(imageUrl, R.drawable.noimage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.appbox_catalog_detail_normal_image_item, parent, false)
        return ViewHolder(view)
    }
}
