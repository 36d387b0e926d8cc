/*
 * Shows a single coupon's detail screen by overriding the widget-filling hooks of
 * AppboxCouponDetailFragment. When the detail request returns, onComplete stores the coupon in the
 * shared mCoupon field and then posts further work to the UI thread, while onError posts an error
 * dispatch instead. setWidgets fills the coupon section first and then the store section, and the
 * store section may open a map through setMap. Each widget method reads mCoupon and returns early
 * if the fragment's view is gone. Image downloads finish asynchronously, then switch to the UI
 * thread to toggle the thumbnail and placeholder views, and do nothing once the fragment is
 * detached.
 */
package app.coupon.detail

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.dispatch.ClickDispatcher
import app.dispatch2.MultiCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.net.AppboxClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponDetailFragment
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable
import kotlin.jvm.internal.Ref

class CouponDetailFragment : AppboxCouponDetailFragment() {
    /**
     * Registered in the property initializer, which runs before the fragment is created, as
     * registerForActivityResult requires. Activity results go to MultiCallback with code 22 and
     * this fragment.
     */
    override val launcher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), MultiCallback(22, this))

    override fun getCouponDetailAsync() {
        super.getCouponDetailAsync()
    }

    override fun onClickFavorite(coupon: AppboxCoupon, favorite: Boolean) {
        super.onClickFavorite(coupon, favorite)
    }

    override fun onComplete(details: AppboxCouponDetailResponse) {
        // Stops when the fragment is detached or not added, because the steps below need its
        // activity and its view.
        if(isDetached || !isAdded) return

        // mCoupon is assigned before tracking and before the UI post, so both see the loaded
        // coupon. A response without a coupon (a non-OK status) leaves it as it was.
        details.coupon?.let { mCoupon = it }
        // Appearance tracking runs only on the first appearance, and only after mCoupon may have
        // been replaced.
        if(isFirstAppear) trackEventAppear()

        // The details are handed to DispatchRunnable with code 18 on the activity's UI thread. If
        // there is no activity, nothing is posted.
        activity?.runOnUiThread(DispatchRunnable(this, 18, details))
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.appbox_coupon_detail_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onError(error: AppboxError) {
        if(isDetached) return

        // The error is passed with code 19 to the UI thread. Nothing is posted when the fragment
        // is detached or has no activity.
        activity?.runOnUiThread(
            jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(this, 19, error))
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setCouponWidgets() {
        // Every step below needs the root view, so the method does nothing once the view is
        // destroyed.
        val v = view ?: return

        // The full image is preferred, and an empty image falls back to the thumbnail. If both are
        // empty, setThumbnail shows the no-thumbnail placeholder.
        setThumbnail(
            if(mCoupon.image.isNotEmpty()) mCoupon.image
            else mCoupon.thumbnail
        )

        v.findViewById<TextView>(R.id.appbox_coupon_detail_name).text = mCoupon.name
        v.findViewById<TextView>(R.id.appbox_coupon_detail_short_description).text =
            mCoupon.shortDescription

        val codeText = v.findViewById<EditText>(R.id.appbox_coupon_detail_code)
        val useButton = v.findViewById<Button>(R.id.appbox_coupon_detail_button_use)
        val now = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat(
            getString(R.string.appbox_coupon_time_long_format), Locale.JAPAN)
        var endDateFormat = getString(R.string.appbox_coupon_valid_term)
        var dateString = getString(R.string.appbox_coupon_indefinite_period)
        // The usable dates are in seconds and are scaled to milliseconds to compare with
        // currentTimeMillis. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms.
        val usableStartLong = mCoupon.usableStartDate * 1000L
        val usableEndLong = mCoupon.usableEndDate * 1000L
        // The date line has three cases. Before the start time it shows the start time and
        // disables both the use button and code entry. Otherwise a finite end date is formatted.
        // Otherwise the indefinite-period text stays.
        if (now < usableStartLong) {
            endDateFormat = getString(R.string.appbox_coupon_start_datetime)
            dateString = dateFormat.format(Date(mCoupon.usableStartDate * 1000L))

            useButton.isEnabled = false
            useButton.alpha = useButtonDisableAlpha
            codeText.isEnabled = false

            val errorMessage = getString(
                R.string.appbox_coupon_detail_before_term, dateString)
            setText(R.id.appbox_coupon_detail_error, errorMessage)
        } else if (mCoupon.usableEndDate != AppboxCouponUtils.INDEFINITE_PERIOD) {
            dateString = dateFormat.format(Date(mCoupon.usableEndDate * 1000L))
        }

        // endDateFormat holds a placeholder, and dateString fills it. The before-start branch
        // swaps in the start-datetime format.
        v.findViewById<TextView>(R.id.appbox_coupon_detail_usable_end_date).text =
            String.format(endDateFormat, dateString)

        var storeName = getString(R.string.appbox_coupon_default_store_name)
        // Only the first store's short name is shown. With no stores, the default store name is
        // used.
        if (mCoupon.stores.count() > 0) {
            storeName = mCoupon.stores[0].shortName
        }
        v.findViewById<TextView>(R.id.appbox_coupon_detail_store).text =
            getString(R.string.appbox_coupon_detail_store, storeName)

        var isError = false
        // Expiry is checked before the usage limits. An expired coupon that is also at its limit
        // therefore shows only the expired message.
        if (now >= usableEndLong) {
            // クーポンの有効期限が切れている場合
            val errorMessage = getString(R.string.appbox_coupon_error_expired)
            setText(R.id.appbox_coupon_detail_error, errorMessage)
            isError = true
        } else if ((mCoupon.userUsedCount >= mCoupon.userMaxCount && mCoupon.userMaxCount > 0)
            || (mCoupon.totalUsedCount >= mCoupon.totalMaxCount && mCoupon.totalMaxCount > 0)
        ) {
            // クーポンの利用可能回数が上限に達している場合
            val errorMessage = getString(R.string.appbox_coupon_remain_none)
            setText(R.id.appbox_coupon_detail_error, errorMessage)
            isError = true
        }
        // Both error cases disable the use button the same way the before-start case does. The
        // error text set above stays visible.
        if (isError) {
            // エラー発生時
            useButton.isEnabled = false;
            useButton.alpha = useButtonDisableAlpha;
        }

        // Shared with the use-button listener; set once a coupon code is shown
        val isCouponCodeFlag = Ref.BooleanRef()
        // A code is offered only when there is no error and either a single code or a code list
        // exists. The before-start case can still reach this block, because isError is not set
        // there.
        if(!isError && (mCoupon.couponCode.isNotEmpty() || mCoupon.couponCodeList.isNotEmpty())) {
            codeText.visibility = View.VISIBLE

            var text = ""
            if (mCoupon.couponCodeVisible) {
                var code = mCoupon.couponCode
                // An empty single code falls back to the first entry of the code list.
                if (code.isEmpty() && mCoupon.couponCodeList.count() > 0) {
                    code = mCoupon.couponCodeList[0]
                }
                text = getString(R.string.appbox_coupon_code_visible_on, code)
            } else {
                text = getString(R.string.appbox_coupon_code_visible_off)
            }
            setText(R.id.appbox_coupon_detail_supplement, text)
            // The use-button listener holds this same BooleanRef, so it reads the value set here.
            isCouponCodeFlag.element = true;
        }

        // Each call re-registers the button listeners, and each one replaces the listener set
        // before it.
        v.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel)
            .setOnClickListener(KindedFinishClickListener(this, 0))

        v.findViewById<Button>(R.id.appbox_coupon_detail_button_use_back)
            .setOnClickListener(FinishActivityClickListener(this, 0))

        v.findViewById<Button>(R.id.appbox_coupon_detail_button_back)
            .setOnClickListener(KindedFinishClickListener(this, 1))

        v.findViewById<Button>(R.id.appbox_coupon_detail_button_use)
            .setOnClickListener(CouponCodeClickListener(codeText, isCouponCodeFlag,
                 this, v))

        // An empty description leaves whatever the layout already shows in that view.
        if (mCoupon.description.isNotEmpty()) {
            setText(R.id.appbox_coupon_detail_description, mCoupon.description)
        }

        val favoriteBox = v.findViewById<CheckBox>(R.id.appbox_coupon_detail_favorite)
        // The checkbox is shown only when the favorite SDK is usable in this context. isChecked is
        // set before the listener is attached, so restoring the saved state does not fire
        // FavoriteCheckListener.
        if(AppboxCouponFavoriteClient.canUseFavoriteSdk(requireContext())) {
            favoriteBox.isChecked = mCoupon.myFavorite
            favoriteBox.setOnCheckedChangeListener(FavoriteCheckListener(this))
            favoriteBox.visibility = View.VISIBLE
        } else {
            favoriteBox.visibility = View.GONE
        }
    }

    override fun setErrorWidgets(message: String?) {
        val v = this.view ?: return

        // Shows the placeholder and hides all coupon and store content, leaving the error text,
        // the cancel button and the disabled use button.
        v.findViewById<TextView>(R.id.appbox_coupon_detail_no_thumbnail)
            .visibility = View.VISIBLE
        v.findViewById<ImageView>(R.id.appbox_coupon_detail_thumbnail)
            .visibility = View.GONE
        v.findViewById<TextView>(R.id.appbox_coupon_detail_name)
            .visibility = View.GONE
        v.findViewById<TextView>(R.id.appbox_coupon_detail_short_description)
            .visibility = View.GONE
        v.findViewById<TextView>(R.id.appbox_coupon_detail_usable_end_date)
            .visibility = View.GONE
        v.findViewById<TextView>(R.id.appbox_coupon_detail_store)
            .visibility = View.GONE
        v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_description_layout)
            .visibility = View.GONE
        v.findViewById<CheckBox>(R.id.appbox_coupon_detail_favorite)
            .visibility = View.GONE

        // A null message falls back to the generic loading-error string.
        val errorMessage = message ?: getString(
            R.string.appbox_coupon_loading_error_message)
        setText(R.id.appbox_coupon_detail_error, errorMessage)

        v.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel)
            .setOnClickListener(FinishActivityClickListener(this, 1))

        val useButton = v.findViewById<Button>(R.id.appbox_coupon_detail_button_use)
        useButton.isEnabled = false
        useButton.alpha = useButtonDisableAlpha
    }

    override fun setMap() {
        val v = this.view ?: return

        // Precondition: the store list is not empty. setStoreWidgets calls this only after that
        // check and after both coordinates parse as doubles.
        val store = mCoupon.stores[0]

        // マップを表示
        mMapView.visibility = View.VISIBLE
        // The map loads asynchronously, and StoreMapCallback receives the same store this method
        // uses.
        mMapView.getMapAsync(StoreMapCallback(this, store))

        // マップを開くボタンを表示
        val mapTextView = v.findViewById<TextView>(R.id.appbox_coupon_detail_open_map)
        mapTextView.visibility = View.VISIBLE
        // The open-map text hands the store to ClickDispatcher with code 11.
        mapTextView.setOnClickListener(ClickDispatcher(this, 11, store))
    }

    override fun setResultWidgets(success: Boolean, message: String?) {
        val v = this.view ?: return

        val text: String
        // On success the text goes into the supplement view. On failure it goes into the error
        // view. A null message falls back to the matching default string.
        val resid = if(success) {
            text = message ?: requireContext().getString(R.string.appbox_coupon_use_success)
            R.id.appbox_coupon_detail_supplement
        } else {
            text = message ?:
            requireContext().getString(R.string.appbox_coupon_error_system_on_use)
            R.id.appbox_coupon_detail_error
        }
        setText(resid, text)

        // After a result, the code field, the use button and the cancel button are hidden. The
        // use-back button appears, and the back button is relabeled to return to the list.
        v.findViewById<EditText>(R.id.appbox_coupon_detail_code).visibility = View.GONE
        v.findViewById<Button>(R.id.appbox_coupon_detail_button_use).visibility = View.GONE
        v.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel).visibility = View.GONE
        v.findViewById<Button>(R.id.appbox_coupon_detail_button_use_back).visibility = View.VISIBLE
        v.findViewById<Button>(R.id.appbox_coupon_detail_button_back).text =
            requireContext().getString(R.string.appbox_coupon_back_to_list)
    }

    override fun setStoreThumbnail(url: String?) {
        val v = this.view ?: return

        val thumbView = v.findViewById<ImageView>(R.id.appbox_coupon_store_thumbnail)

        // A null or empty URL hides the store thumbnail and skips the download.
        if(url.isNullOrEmpty()) {
            thumbView.visibility = View.GONE
            return
        }

        AppboxClient.downloadImage(requireContext(), url,
            object : AppboxAsyncCallback<Bitmap> {
                override fun onComplete(bitmap: Bitmap?) {
                    // The download completes after this call returns, so the detached check runs
                    // again inside the callback before posting to the UI thread.
                    if(isDetached) return

                    activity?.runOnUiThread(
                        jp.quavalor.appbox.membercard.ui.fragment
                            .DispatchRunnable(bitmap, thumbView))
                }

                override fun onError(error: AppboxError) {
                    if(isDetached) return

                    activity?.runOnUiThread(
                        androidx.activity.DispatchRunnable(25, thumbView))
                }
            })
    }

    override fun setStoreWidgets() {
        val v = this.view ?: return

        // With no stores the store layout keeps its inflated visibility, and neither the thumbnail
        // nor the map is set.
        if(mCoupon.stores.isEmpty()) return

        val store = mCoupon.stores[0]

        // 店舗情報のレイアウトを表示
        v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_layout).visibility =
            View.VISIBLE

        // サムネイル画像をセット
        setStoreThumbnail(store.thumbnail)

        // 店舗名を表示
        v.findViewById<TextView>(R.id.appbox_coupon_store_name).text = store.name

        // 住所を表示
        if (store.address.isNotEmpty()) {
            v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_address_layout)
                .visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.appbox_coupon_store_address).text = store.address
        }

        // 店舗の連絡先を表示
        if (store.phone.isNotEmpty()) {
            v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_support_layout)
                .visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.appbox_coupon_store_support).text =
                getString(R.string.appbox_coupon_store_phone, store.phone)
        }

        // 店舗の営業時間を表示
        if (store.hours.isNotEmpty()) {
            v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_hours_layout)
                .visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.appbox_coupon_store_hours).text = store.hours
        }

        // 店舗の定休日を表示
        if (store.holiday.isNotEmpty()) {
            v.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_holiday_layout)
                .visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.appbox_coupon_store_holiday).text = store.holiday
        }

        // 店舗の地図を表示
        if ((store.longitude.isNotEmpty()) && (store.latitude.isNotEmpty())) {
            // Both coordinates must be non-empty and parse as doubles. For example, "35.68"
            // passes, but "abc" fails and the map stays hidden.
            if(store.latitude.toDoubleOrNull() != null
                && store.longitude.toDoubleOrNull() != null) {
                setMap()
            }
        }
    }

    override fun setText(
        resId: Int,
        text: String,
    ) {
        super.setText(resId, text)
    }

    override fun setThumbnail(url: String?) {
        val v = this.view ?: return

        val noThumbView = v.findViewById<TextView>(R.id.appbox_coupon_detail_no_thumbnail)
        val thumbView = v.findViewById<ImageView>(R.id.appbox_coupon_detail_thumbnail)

        // An empty URL shows the placeholder instead of the image, with no download.
        if(url.isNullOrEmpty()) {
            noThumbView.visibility = View.VISIBLE
            thumbView.visibility = View.GONE
            return
        }

        AppboxClient.downloadImage(requireContext(), url,
            object : AppboxAsyncCallback<Bitmap> {
                override fun onComplete(bitmap: Bitmap?) {
                    if(isDetached) return

                    activity?.runOnUiThread {
                        // A completed download with a null bitmap is treated as no image. The
                        // placeholder is shown, the thumbnail is hidden, and setImageBitmap(null)
                        // clears any earlier image.
                        noThumbView.visibility = if (bitmap != null) View.GONE else View.VISIBLE
                        thumbView.visibility = if (bitmap != null) View.VISIBLE else View.GONE
                        thumbView.setImageBitmap(bitmap)
                    }
                }

                override fun onError(error: AppboxError) {
                    if(isDetached) return

                    activity?.runOnUiThread(
                        DispatchRunnable(noThumbView, 19, thumbView))
                }
            })
    }

    override fun setWidgets() {
        // The coupon section is filled before the store section. Both read mCoupon, so it must
        // already hold the loaded coupon.
        setCouponWidgets()
        setStoreWidgets()
    }

    companion object {
        const val ZERO: Int = 0
    }
}
