/*
 * Shows each image URL in its own row, with a no-image drawable as the fallback. An empty list
 * gets one empty entry in init, so a single placeholder row is always shown. Empty entries skip
 * the network load entirely.
 */
package jp.quavalor.appbox.catalog.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.core.sdk.view.NetworkImageView

open class AppboxCatalogDetailNormaImageAdapter(
    context: Context,
    val imageUrls: ArrayList<String>,
) : RecyclerView.Adapter<AppboxCatalogDetailNormaImageAdapter.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * imageUrls is the caller's own ArrayList and is not copied, so the added empty entry is also
     * seen by whoever passed the list in.
     */
    init {
        // 画像が無い場合も代替画像を1枚表示する
        if (imageUrls.isEmpty()) {
            imageUrls.add("")
        }
    }

    override fun getItemCount(): Int {
        return imageUrls.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageUrl = imageUrls[position]
        // TextUtils.isEmpty is true for null or "", so the entry added in init takes this branch
        // and no image request is made.
        if (TextUtils.isEmpty(imageUrl)) {
            holder.imageView.setImageResource(R.drawable.ic_noimage)
        } else {
            holder.imageView.setStatefulScaleType(
                ImageView.ScaleType.FIT_CENTER,
                ImageView.ScaleType.CENTER_INSIDE,
            )
            holder.imageView.setImageUrl(imageUrl, R.drawable.ic_noimage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.appbox_catalog_detail_normal_image_item, parent, false)
        return ViewHolder(view)
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open val imageView: NetworkImageView =
            itemView.findViewById(R.id.appbox_catalog_detail_media_image_view)
    }
}
