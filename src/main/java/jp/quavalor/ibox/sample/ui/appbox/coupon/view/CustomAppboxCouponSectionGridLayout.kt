/*
 * Builds each grid cell for a coupon section by inflating an item layout and filling in the
 * thumbnail, name and favorite checkbox. When a favorite changes elsewhere, it moves the matching
 * cell's checkbox to the new value. Cell height and margin come from dimension resources, and the
 * other overrides only defer to the base grid.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponSectionGridLayout

class CustomAppboxCouponSectionGridLayout(context: Context, attrs: AttributeSet?) : AppboxCouponSectionGridLayout(context, attrs) {

    override fun createBlockLayout(coupon: AppboxCoupon): View {
        // With attachToRoot false, the call returns the cell itself rather than the grid, while
        // this grid still supplies its layout params.
        var layout = LayoutInflater.from(context).inflate(
                R.layout.appbox_coupon_item_parallel,
                this,
                false
        ).apply {
            AppboxCouponUtils.setThumbnail(
                    this.context,
                    findViewById(R.id.appbox_coupon_list_thumbnail),
                    findViewById(R.id.appbox_coupon_list_no_thumbnail),
                    coupon.thumbnail
            )

            // Display coupon name.
            findViewById<TextView>(R.id.appbox_coupon_list_name).text = coupon.name

            findViewById<CheckBox>(R.id.appbox_coupon_list_favorite).apply {
                if (useFavoriteSdk) {
                    // The stored value is set before the listener is attached, so filling in the
                    // initial state does not call onFavoriteChange.
                    isChecked = coupon.myFavorite
                    setOnCheckedChangeListener { _, isChecked -> onFavoriteChange(coupon, isChecked) }
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            tag = coupon
        }
        return layout
    }

    override fun onClickElement(listItem: AppboxCoupon) {
        super.onClickElement(listItem)
    }

    override fun getItemViewByCoupon(couponId: String): View? {
        return super.getItemViewByCoupon(couponId)
    }

    override fun updateFavoriteStatus(id: String, myFavorite: Boolean) {
        getItemViewByCoupon(id)?.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite)?.apply {
            // Setting isChecked fires the listener from createBlockLayout, which calls
            // onFavoriteChange. The flag is raised only for this change in code and cleared right
            // after. If no cell matches the id, nothing happens.
            interceptFavoriteEvent = true
            isChecked = myFavorite
            interceptFavoriteEvent = false
        }
    }

    /**
     * Both sizes are read from dimension resources as whole pixels.
     */
    override fun getItemHeight() = context.resources.getDimensionPixelSize(R.dimen.appbox_coupon_section_item_height)

    override fun getItemMargin() = context.resources.getDimensionPixelSize(R.dimen.appbox_coupon_list_item_parallel_margin)

    override fun getColumnSize() = super.getColumnSize()

    override fun onFavoriteChange(item: AppboxCoupon, isMyFavorite: Boolean) = super.onFavoriteChange(item, isMyFavorite)
}
