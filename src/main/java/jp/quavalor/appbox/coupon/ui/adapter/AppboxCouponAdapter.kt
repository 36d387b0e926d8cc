/*
 * Binds a list of coupons to RecyclerView rows and sends row taps and favorite toggles to one
 * OnCouponClickListener. onCreateViewHolder inflates a row, AppboxCouponHolder looks up its views,
 * and onBindViewHolder fills them from the coupon at that position. The coupons list is shared
 * with the caller and changed in place: the favorite checkbox and both update methods write into
 * its items, and the update methods then call notifyItemChanged so the row is bound again.
 */
package jp.quavalor.appbox.coupon.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponCommonTextView
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponStateTextView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxCouponAdapter(
    open val context: Context,
    open val useFavoriteSdk: Boolean,
    open val coupons: ArrayList<AppboxCoupon>
) : RecyclerView.Adapter<AppboxCouponAdapter.AppboxCouponHolder>() {

    /**
     * Call setOnItemClickListener before any row can be tapped or toggled, because both click
     * paths read this lateinit field without a check and an unset field throws.
     */
    lateinit var mListener: OnCouponClickListener

    interface OnCouponClickListener {
        fun onItemClickListener(coupon: AppboxCoupon)
        fun onFavoriteCheckListener(coupon: AppboxCoupon, isFavorite: Boolean)
    }

    /**
     * Looks up the row's child views once per holder, so binding a recycled row again needs no
     * further lookups.
     */
    open class AppboxCouponHolder(view: View) : RecyclerView.ViewHolder(view) {
        open val item: ViewGroup = view.findViewById(R.id.appbox_coupon_list_item)
        open val thumbnail: ImageView = view.findViewById(R.id.appbox_coupon_list_thumbnail)
        open val noThumbnail: TextView = view.findViewById(R.id.appbox_coupon_list_no_thumbnail)
        open val description: TextView = view.findViewById(R.id.appbox_coupon_list_description)
        open val name: TextView = view.findViewById(R.id.appbox_coupon_list_name)
        open val stateIcon: AppboxCouponStateTextView = view.findViewById(R.id.appbox_coupon_list_icon)
        open val usableEndDate: AppboxCouponCommonTextView = view.findViewById(R.id.appbox_coupon_list_usable_end_date)
        open val store: AppboxCouponCommonTextView = view.findViewById(R.id.appbox_coupon_list_store)
        open val favorite: CheckBox = view.findViewById(R.id.appbox_coupon_list_favorite)
    }

    override fun getItemCount(): Int = coupons.size

    override fun onBindViewHolder(holder: AppboxCouponHolder, position: Int) {
        val coupon = coupons[position]
        AppboxCouponUtils.setThumbnail(context, holder.thumbnail, holder.noThumbnail, coupon.thumbnail)
        holder.name.text = coupon.name
        holder.description.text = coupon.shortDescription
        holder.item.alpha = AppboxCouponUtils.getUsedListAlpha(coupon.isUsedCoupon())
        // reset runs before setCouponState on every bind, because this holder may still hold the
        // state of a coupon it showed before.
        holder.stateIcon.reset()
        holder.stateIcon.setCouponState(coupon)
        holder.usableEndDate.setCouponDateText(coupon)
        holder.store.setUsableStoreText(coupon)
        if (useFavoriteSdk) {
            holder.favorite.apply {
                // Removes the previous bind's listener first, because setting isChecked would
                // otherwise fire it. That would write the new value into the earlier coupon and
                // report a toggle the user never made.
                setOnCheckedChangeListener(null)
                isChecked = coupon.myFavorite
                // Writes into the shared coupon object so that a later bind shows the same value,
                // then reports the change.
                setOnCheckedChangeListener { _, isFavorite ->
                    coupon.myFavorite = isFavorite
                    mListener.onFavoriteCheckListener(coupon, isFavorite)
                }
            }
        } else {
            holder.favorite.visibility = View.GONE
        }
        // Each bind sets a new listener that captures this coupon. Every tap is passed to
        // EventAction, including taps on used coupons that the check below then stops.
        holder.itemView.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(coupon, this, view))
            // Used coupons cannot be opened
            if (!coupon.isUsedCoupon()) {
                mListener.onItemClickListener(coupon)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AppboxCouponHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.appbox_coupon_item, viewGroup, false)
        return AppboxCouponHolder(view)
    }

    fun setOnItemClickListener(listener: OnCouponClickListener) {
        this.mListener = listener
    }

    /**
     * Matches by uuid and refreshes every matching row. Only the count fields, usableStartDate and
     * lastUsedDate are copied. If nothing matches, nothing changes.
     */
    fun updateCouponUsableState(appboxCoupon: AppboxCoupon) {
        // Scans the whole list, so every item with a duplicate uuid is updated and notified, each
        // at its own index.
        coupons.forEachIndexed { index, item ->
            if (item.uuid == appboxCoupon.uuid) {
                item.userMaxCount = appboxCoupon.userMaxCount
                item.userUsedCount = appboxCoupon.userUsedCount
                item.totalMaxCount = appboxCoupon.totalMaxCount
                item.totalUsedCount = appboxCoupon.totalUsedCount
                item.usableStartDate = appboxCoupon.usableStartDate
                item.lastUsedDate = appboxCoupon.lastUsedDate
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Sets myFavorite on each row with this uuid and binds it again, or does nothing if no row
     * matches. The checkbox then shows the value without calling mListener, because
     * onBindViewHolder removes the listener before setting isChecked.
     */
    fun updateFavoriteStatus(couponUuid: String, isFavorite: Boolean) {
        coupons.forEachIndexed { index, item ->
            if (item.uuid == couponUuid) {
                item.myFavorite = isFavorite
                notifyItemChanged(index)
            }
        }
    }
}
