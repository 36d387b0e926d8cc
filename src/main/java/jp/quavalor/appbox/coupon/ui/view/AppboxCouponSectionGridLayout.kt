/*
 * Lays out coupons in a grid through the abstract base class, which gets the column count, item
 * height and margin from this class. This class also builds one item view per coupon. Each item
 * view is tagged with its coupon, so updateFavoriteStatus can find it again by uuid. Favorite
 * checkbox changes reach onFavoriteChangedEvent unless interceptFavoriteEvent is set.
 * updateFavoriteStatus sets that flag around its own setChecked call, so a programmatic update
 * does not echo back as a user event. Taps reach onClickItem through onClickElement.
 */
package jp.quavalor.appbox.coupon.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children
import androidx.core.view.isVisible

import jp.quavalor.appbox.core.sdk.view.AbstractAppboxSectionGridLayout
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon

/**
 * クーポンをグリッド状に並べて表示するViewです
 */
open class AppboxCouponSectionGridLayout : AbstractAppboxSectionGridLayout<AppboxCoupon> {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** 各アイテムのサイズを定義する */
    override fun getColumnSize(): Int = couponColumnSize
    override fun getItemHeight(): Int = context.resources.getDimensionPixelSize(R.dimen.appbox_coupon_section_item_height)
    override fun getItemMargin(): Int = context.resources.getDimensionPixelSize(R.dimen.appbox_coupon_list_item_parallel_margin)

    /**
     * Defaults to 2 and is read through getColumnSize.
     */
    var couponColumnSize: Int = 2
    /**
     * Set true only while updateFavoriteStatus changes a checkbox, so onFavoriteChange ignores the
     * change that results.
     */
    var interceptFavoriteEvent: Boolean = false
    var onFavoriteChangedEvent: (AppboxCoupon, Boolean) -> Unit = { _, _ -> }
    var onClickItem: (AppboxCoupon) -> Unit = {}
    /**
     * Evaluated once per view on first access. It decides both whether the checkbox is visible and
     * whether a listener is attached.
     */
    val useFavoriteSdk: Boolean by lazy { AppboxCouponFavoriteClient.canUseFavoriteSdk(context) }

    override fun onClickElement(listItem: AppboxCoupon) {
        onClickItem.invoke(listItem)
    }

    open fun updateFavoriteStatus(id: String, isChecked: Boolean) {
        getItemViewByCoupon(id)?.let { v ->
            v.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite)?.apply {
                // The flag is set before setChecked because the checked-change listener runs
                // during that call. The flag is cleared afterwards so later taps are reported
                // again.
                interceptFavoriteEvent = true
                setChecked(isChecked)
                interceptFavoriteEvent = false
            }
        }
    }

    open fun getItemViewByCoupon(couponId: String): View? {
        // Children without a tag are skipped. If several children carry the same uuid, the last
        // one matches. The cast assumes every tagged child holds an AppboxCoupon.
        return children.lastOrNull { v ->
            v.tag != null && (v.tag as AppboxCoupon).uuid == couponId
        }
    }

    /** 各アイテムのViewを生成する */
    override fun createBlockLayout(coupon: AppboxCoupon): View {
        val inflater = LayoutInflater.from(context)
        // Inflating with this grid as parent but attachToRoot false resolves the layout params
        // without adding the view. The view is returned for the caller to place.
        val view = inflater.inflate(R.layout.appbox_coupon_item_parallel, this, false)

        AppboxCouponUtils.setThumbnail(
            view.context,
            view.findViewById<ImageView>(R.id.appbox_coupon_list_thumbnail),
            view.findViewById<TextView>(R.id.appbox_coupon_list_no_thumbnail),
            coupon.thumbnail
        )
        view.findViewById<TextView>(R.id.appbox_coupon_list_name).text = coupon.name
        view.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite).apply {
            isVisible = useFavoriteSdk
            // isChecked is set before the listener is attached, so the initial state does not fire
            // a favorite event. When favorites are unavailable, the checkbox stays hidden and has
            // no listener.
            if (useFavoriteSdk) {
                isChecked = coupon.myFavorite
                setOnCheckedChangeListener { _, checked ->
                    onFavoriteChange(coupon, checked)
                }
            }
        }
        // The tag is what getItemViewByCoupon matches against.
        view.tag = coupon
        return view
    }

    open fun onFavoriteChange(item: AppboxCoupon, isChecked: Boolean) {
        if (interceptFavoriteEvent) return
        onFavoriteChangedEvent.invoke(item, isChecked)
    }
}
