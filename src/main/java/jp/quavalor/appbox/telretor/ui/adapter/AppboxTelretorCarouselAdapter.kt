/*
 * Shows carousel items as an image with a title in a RecyclerView, and in loop mode reports
 * Int.MAX_VALUE items so the same list repeats by position. Binding clears the image view's tag
 * and bitmap, then loadImage tags the view with the item's URL and starts an asynchronous
 * download. Both download callbacks switch to the UI thread and touch the view only if its tag
 * still equals that URL, so a recycled holder never shows another item's image. A click records an
 * event action and then passes the item to onClick.
 */
package jp.quavalor.appbox.telretor.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.net.AppboxClient
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.toTitleTextEntity
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectTextView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxTelretorCarouselAdapter(
    open val context: Context,
    open val allowLoop: Boolean,
    open val items: List<AppboxPublishedLayoutCarouselObject>,
    open val onClick: (AppboxPublishedLayoutCarouselObject) -> Unit,
) : RecyclerView.Adapter<AppboxTelretorCarouselAdapter.ViewHolder>() {

    open val inflater: LayoutInflater = LayoutInflater.from(context)

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open val imageView: ImageView =
            itemView.findViewById(R.id.appbox_telretor_carousel_image_view)
        open val titleTextView: AppboxStaticObjectTextView =
            itemView.findViewById(R.id.appbox_telretor_carousel_text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.appbox_telretor_carousel_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * In loop mode the count is not tied to the list size, so onBindViewHolder must map positions
     * back into the list.
     */
    override fun getItemCount(): Int {
        return if (allowLoop) {
            LOOP_MAX_COUNT
        } else {
            items.size
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // In loop mode the position wraps around the item list
        val item = if (allowLoop) {
            // With 3 items, position 7 gives 7 % 3 = 1 and so binds items[1]. The list must not be
            // empty when looping.
            items[position % items.size]
        } else {
            items[position]
        }
        // Clearing the tag first makes any download still pending from an earlier bind fail its
        // tag check, so its result is dropped.
        holder.imageView.tag = null
        holder.imageView.setImageBitmap(null)
        // The elvis branch runs only when imageUrl is null, because loadImage returns Unit.
        item.imageUrl?.let { loadImage(holder, item) } ?: holder.imageView.setImageBitmap(null)
        holder.titleTextView.applyTextViewEntity(item.toTitleTextEntity())

        holder.itemView.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf(this, item, view))
            dispatchItemClick(item)
        }
    }

    open fun loadImage(holder: ViewHolder, item: AppboxPublishedLayoutCarouselObject) {
        item.imageUrl?.let { url ->
            holder.imageView.tag = url
            AppboxClient.downloadImage(context, url, object : AppboxAsyncCallback<Bitmap> {
                override fun onComplete(result: Bitmap) {
                    AppboxCoreUtil.runOnUiThread {
                        // The holder may have been rebound to another URL before the download
                        // finished.
                        if (holder.imageView.tag == url) showBitmap(holder, result)
                    }
                }

                override fun onError(e: AppboxError?) {
                    AppboxCoreUtil.runOnUiThread {
                        if (holder.imageView.tag == url) showErrorPlaceholder(holder)
                    }
                }
            })
        }
    }

    private fun showBitmap(holder: ViewHolder, bitmap: Bitmap) {
        // Holders are reused, so the background and scale type left by a previous error
        // placeholder have to be reset here.
        holder.imageView.setBackgroundColor(0)
        holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        holder.imageView.setImageBitmap(bitmap)
    }

    private fun showErrorPlaceholder(holder: ViewHolder) {
        holder.imageView.setBackgroundColor(
            ContextCompat.getColor(context, R.color.appbox_telretor_image_bg)
        )
        holder.imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        holder.imageView.setImageResource(R.drawable.ic_noimage)
    }

    private fun dispatchItemClick(item: AppboxPublishedLayoutCarouselObject) {
        onClick(item)
    }

    companion object {
        /**
         * This count makes the carousel behave as endless without building a longer list.
         */
        const val LOOP_MAX_COUNT = Int.MAX_VALUE
    }
}
