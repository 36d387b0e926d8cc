/*
 * Binds coupons to recycled list rows. Each holder looks up its views once, and binding fills the
 * thumbnail, texts, state icon, end date and store, then wires the favorite check box and the row
 * click. Favorite changes update the coupon and go to mCustomListener, which must be set before
 * any favorite is toggled. Row clicks go through a ClickDispatcher built with the coupon and this
 * adapter.
 */
package app.coupon.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import jp.co.ma_go.R
import app.dispatch.ClickDispatcher
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponAdapter
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponCommonTextView
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponStateTextView
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponCommonTextView
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponStateTextView

internal class CouponListAdapter(
    context: Context, useFavoriteSdk: Boolean, coupons: ArrayList<AppboxCoupon>,
) : AppboxCouponAdapter(context, useFavoriteSdk, coupons) {

    /**
     * Callbacks supplied by the owner; onFavoriteCheckListener is called from a bound row after
     * the coupon's myFavorite has already been updated.
     */
    interface CouponListener {
        fun onItemClickListener(coupon: AppboxCoupon)
        fun onFavoriteCheckListener(coupon: AppboxCoupon, isChecked: Boolean)
    }

    /**
     * lateinit: the first favorite toggle throws UninitializedPropertyAccessException if this was
     * never assigned.
     */
    lateinit var mCustomListener: CouponListener

    /**
     * Resolves each row view by id once, when the holder is created, so binding does no lookups.
     */
    class CouponViewHolder(itemView: View) : AppboxCouponHolder(itemView) {

        override val item: ViewGroup = itemView.findViewById(R.id.appbox_coupon_list_item)

        override val thumbnail: ImageView = itemView.findViewById(R.id.appbox_coupon_list_thumbnail)

        override val noThumbnail: TextView = itemView.findViewById(R.id.appbox_coupon_list_no_thumbnail)

        override val description: TextView = itemView.findViewById(R.id.appbox_coupon_list_description)

        override val name: TextView = itemView.findViewById(R.id.appbox_coupon_list_name)

        /**
         * State icon, end date and store are found as the Custom subclasses but exposed under the
         * base view types the base holder declares.
         */
        override val stateIcon: AppboxCouponStateTextView =
            itemView.findViewById<CustomAppboxCouponStateTextView>(R.id.appbox_coupon_list_icon)

        override val usableEndDate: AppboxCouponCommonTextView =
            itemView.findViewById<CustomAppboxCouponCommonTextView>(R.id.appbox_coupon_list_usable_end_date)

        override val store: AppboxCouponCommonTextView =
            itemView.findViewById<CustomAppboxCouponCommonTextView>(R.id.appbox_coupon_list_store)

        override val favorite: CheckBox = itemView.findViewById(R.id.appbox_coupon_list_favorite)
    }

    override fun getItemCount(): Int {
        return coupons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppboxCouponHolder {
        return inflateHolder(parent)
    }

    override fun onBindViewHolder(holder: AppboxCouponHolder, position: Int) {
        val coupon = coupons[position]
        AppboxCouponUtils.setThumbnail(context, holder.thumbnail, holder.noThumbnail, coupon.thumbnail)
        holder.name.text = coupon.name
        holder.description.text = coupon.shortDescription
        // Row opacity depends only on whether the coupon is used, as mapped by getUsedListAlpha.
        holder.item.alpha = AppboxCouponUtils.getUsedListAlpha(coupon.isUsedCoupon)
        // reset runs before setCouponState so a recycled row drops the previous coupon's state
        // first.
        holder.stateIcon.reset()
        holder.stateIcon.setCouponState(coupon)
        holder.usableEndDate.setCouponDateText(coupon)
        holder.store.setUsableStoreText(coupon)
        if (useFavoriteSdk) {
            // The old listener is removed before isChecked is restored, else a recycled row would
            // report a favorite change the user never made and write it onto the earlier coupon.
            holder.favorite.setOnCheckedChangeListener(null)
            holder.favorite.isChecked = coupon.myFavorite
            holder.favorite.setOnCheckedChangeListener { _, isChecked ->
                coupon.myFavorite = isChecked
                mCustomListener.onFavoriteCheckListener(coupon, isChecked)
            }
        } else {
            // With the favorite SDK off, the check box is hidden and gets no listener.
            holder.favorite.visibility = View.GONE
        }
        // A fresh dispatcher on each bind holds this row's coupon, so a recycled row never clicks
        // through to its earlier coupon.
        holder.itemView.setOnClickListener(ClickDispatcher(coupon, 10, this))
    }

    companion object {
        /**
         * Inflates with the parent for layout parameters but without attaching, since RecyclerView
         * adds the row itself.
         */
        fun inflateHolder(viewGroup: ViewGroup): CouponViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.appbox_coupon_item, viewGroup, false
            )
            return CouponViewHolder(itemView)
        }
    }
}
