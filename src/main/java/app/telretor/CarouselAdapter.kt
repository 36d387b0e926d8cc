/*
 * Supplies the carousel's item views on top of the library carousel adapter, adding its own
 * layout, image download and click listener. Binding picks the item, wrapping the position when
 * looping, and resets the holder's image. It then starts a download keyed by the image URL stored
 * in the view's tag, sets the title text and attaches a ClickDispatcher. The download callback
 * runs its work on the UI thread and acts only while the view's tag still equals the URL it asked
 * for, so a holder rebound to another item ignores late results.
 */
package app.telretor

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.dispatch.ClickDispatcher
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.net.AppboxClient
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.toTitleTextEntity
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorCarouselAdapter
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectTextView
import jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable as MembercardDispatchRunnable
import jp.quavalor.ibox.sample.ui.appbox.telretor.view.CustomAppboxStaticObjectTextView

class CarouselAdapter(
    context: Context,
    allowLoop: Boolean,
    items: MutableList<AppboxPublishedLayoutCarouselObject>,
    clickHandler: (AppboxPublishedLayoutCarouselObject) -> Unit
) : AppboxTelretorCarouselAdapter(
    context,
    allowLoop,
    items,
    clickHandler
) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    /**
     * Keeps the holder and the requested URL so that, when the result arrives, it can be checked
     * against the holder's current tag.
     */
    private class ImageLoadCallback(
        private val holder: AppboxTelretorCarouselAdapter.ViewHolder,
        private val adapter: CarouselAdapter,
        private val url: String
    ) : AppboxAsyncCallback<Bitmap> {
        override fun onComplete(t: Bitmap?) {
            // A null result is not passed on, so the view is left without a new image.
            val bitmap = t ?: return
            AppboxCoreUtil.runOnUiThread {
                // The bitmap goes to the holder through MembercardDispatchRunnable with code 24
                // only if the tag still matches; a holder rebound meanwhile carries a different
                // URL or null.
                if (holder.imageView.tag == url) MembercardDispatchRunnable(
                    holder,
                    24, bitmap
                ).run()
            }
        }

        override fun onError(e: AppboxError) {
            AppboxCoreUtil.runOnUiThread {
                // Errors follow the same tag check, passing the adapter with code 23 to
                // DispatchRunnable.
                if (holder.imageView.tag == url) DispatchRunnable(
                    holder,
                    23, adapter
                ).run()
            }
        }
    }

    override fun loadImage(
        holder: AppboxTelretorCarouselAdapter.ViewHolder,
        item: AppboxPublishedLayoutCarouselObject
    ) {
        item.imageUrl?.let {
            // The tag is set before the download starts, so the callback's comparison sees this
            // URL unless the holder is rebound first.
            holder.imageView.tag = it
            AppboxClient.downloadImage(
                context, it,
                ImageLoadCallback(
                    holder,
                    this,
                    it
                )
            )
        }
    }

    override fun onBindViewHolder(holder: AppboxTelretorCarouselAdapter.ViewHolder, position: Int) {
        // When looping, the position wraps around the item list
        val item = if (allowLoop) {
            // For example, 4 items and position 9 give index 1; items must not be empty here,
            // since 9 % 0 throws ArithmeticException.
            items[position % items.size]
        } else {
            // Without looping the position indexes the list directly and must be below items.size.
            items[position]
        }
        // The bitmap is cleared so that a recycled holder does not keep the previous item's image.
        holder.imageView.tag = null
        holder.imageView.setImageBitmap(null)
        // loadImage returns Unit, so the elvis branch runs only when imageUrl is null; it sets an
        // empty bitmap again and starts no download.
        item
            .takeIf { it.imageUrl != null }
            ?.let { loadImage(holder, it) }
            ?: holder.imageView.setImageBitmap(null)
        holder.titleTextView.applyTextViewEntity(item.toTitleTextEntity())
        // A new listener is made on each bind, so a click carries the item now bound, with code
        // 12.
        holder.itemView.setOnClickListener(
            ClickDispatcher(
                this,
                12,
                item
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppboxTelretorCarouselAdapter.ViewHolder {
        val view = inflater.inflate(
            R.layout.appbox_telretor_carousel_item,
            parent, false
        )
        return CarouselViewHolder(view)
    }

    class CarouselViewHolder(view: View) : AppboxTelretorCarouselAdapter.ViewHolder(view
    ){
        /**
         * Both views are looked up once, when the holder is created, in the inflated
         * appbox_telretor_carousel_item layout.
         */
        override val imageView: ImageView = view.findViewById(
            R.id.appbox_telretor_carousel_image_view
        )

        /**
         * The view is looked up as the custom subclass but typed as AppboxStaticObjectTextView.
         */
        override val titleTextView: AppboxStaticObjectTextView =
            view.findViewById<CustomAppboxStaticObjectTextView>(
                R.id.appbox_telretor_carousel_text_view
            )
    }
}
