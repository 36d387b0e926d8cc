/*
 * Shows one coupon's detail screen. onViewCreated keeps the view in rootView, starts the MapView
 * and requests the coupon by the ID from the arguments; the request's callback then fills the
 * coupon and store widgets, or an error state, on the UI thread. The getters built on rootView
 * need onViewCreated to have run, while the widget setters return early when the fragment has no
 * view. The fragment's lifecycle callbacks are forwarded to the MapView. Pressing use opens
 * AppboxCouponUseActivity through launcher, and its result replaces the use controls through
 * setResultWidgets. Appear and disappear tracking events follow onResume and onPause once mCoupon
 * is loaded.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.net.AppboxClient
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse
import jp.quavalor.appbox.coupon.sdk.ui.BaseAppboxCouponDetailFragment
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCoupon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * クーポン詳細画面Fragment
 */
open class AppboxCouponDetailFragment: BaseAppboxCouponDetailFragment(), AppboxAsyncCallback<AppboxCouponDetailResponse> {

    /**
     * クーポン
     */
    lateinit var mCoupon: AppboxCoupon
    /**
     * マップ
     */
    lateinit var mMap: GoogleMap
    /**
     * ルートView
     */
    lateinit var rootView: View

    /**
     * Read once, on first access, from the arguments that newInstance fills. With no arguments or
     * no entry it falls back to an empty string, and that value goes unchanged into the detail
     * request and the tracking calls.
     */
    val mCouponId: String by lazy {
        arguments?.getString(COUPON_KEY) ?: ""
    }

    /**
     * Reads rootView, so any access must come after onViewCreated has assigned it. Earlier
     * access throws UninitializedPropertyAccessException.
     */
    val mMapView: MapView get() = rootView.findViewById<MapView>(R.id.appbox_coupon_detail_map)

    /**
     * Resolves the dimen resource as a raw float through TypedValue, following references. Being
     * lazy, it touches resources only the first time a button is disabled, so that access must
     * happen while the fragment is attached.
     */
    val useButtonDisableAlpha by lazy {
        val outValue = TypedValue()
        resources.getValue(R.dimen.appbox_coupon_detail_use_button_disable_alpha, outValue, true)
        return@lazy outValue.float
    }

    /**
     * Stays false until trackEventAppear first runs from onResume. onComplete checks it so that a
     * coupon arriving after the first resume still sends the appear event that the resume skipped.
     */
    open var isFirstAppear: Boolean = false

    /**
     * Looked up again on every access from rootView, so the same rule as mMapView holds: it is
     * only usable after onViewCreated.
     */
    val progressBar: ProgressBar get() = rootView.findViewById<ProgressBar>(R.id.appbox_coupon_progressbar)

    /**
     * Registered as a property initializer, so it exists before the fragment is created. RESULT_OK
     * shows the success text and RESULT_ERROR shows the failure text. Any other code, such as a
     * cancel, returns early and leaves the detail screen unchanged.
     */
    open val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val intent = result.data
        // Both handled result codes read the same "APPBOX_COUPON_MESSAGE" extra. It is null when
        // the result has no intent or no such extra, and setResultWidgets then substitutes its own
        // default text.
        val errorText: String?
        val isSuccess: Boolean
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                isSuccess = true
                errorText = intent?.getStringExtra("APPBOX_COUPON_MESSAGE")
            }

            AppboxCouponUseActivity.RESULT_ERROR -> {
                isSuccess = false
                errorText = intent?.getStringExtra("APPBOX_COUPON_MESSAGE")
            }

            else -> return@registerForActivityResult
        }

        // Runs for both success and error, and in both cases the use, cancel and code widgets are
        // replaced by the back controls.
        setResultWidgets(isSuccess, errorText)
    }

    /**
     * クーポン詳細を非同期で取得します.
     */
    open fun getCouponDetailAsync() {
        // Shown before the request starts. Both onComplete and onError hide it again on the UI
        // thread, so each outcome of the request clears it.
        progressBar.visibility = View.VISIBLE
        // Passes this fragment as the callback, so the result arrives in onComplete or onError
        // below.
        AppboxCouponClient.getCouponDetail(requireContext(), mCouponId, this)
    }

    /**
     * rootView is never cleared, so after onDestroyView this still reaches the MapView of the last
     * created view. Like the other forwarding callbacks, it calls super first and then the map.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMapView.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
        // Guarded because the detail request may not have finished yet. A pause before any coupon
        // arrived sends no disappear event.
        if (::mCoupon.isInitialized) {
            AppboxTrackEventCoupon.disappear(requireContext(), mCouponId, mCoupon.name, mCoupon.trackingStoreId, mCoupon.trackingStoreName)
        }
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // Sets isFirstAppear even while the coupon is still loading. In that case no event is sent
        // here, and onComplete sends it later.
        trackEventAppear()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The map writes its state into the same bundle, which comes back to mMapView.onCreate in
        // onViewCreated when the fragment is recreated.
        mMapView.onSaveInstanceState(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        mMapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mMapView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreatedか、それ以降に実行しないとViewの初期化が行われない.
        rootView = view

        // NOTE 必ずonResume等でMapViewライフサイクルメソッドを呼び出す.
        mMapView.onCreate(savedInstanceState)

        // Started only after the map's onCreate, so the MapView is set up before any widget code
        // can make it visible in setMap.
        getCouponDetailAsync()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appbox_coupon_detail_fragment, container, false)
    }

    override fun onComplete(response: AppboxCouponDetailResponse) {
        // Drops a late response once the fragment has left its activity, so no widget or tracking
        // work runs for it.
        if (isDetached || !isAdded) {
            return
        }
        // mCoupon is assigned even when the status is not OK, so the appear and disappear events
        // still fire with whatever coupon the response carries. A response without a coupon
        // leaves it as it was.
        response.coupon?.let { mCoupon = it }
        // Example: if onResume ran first (no event, flag set to true) and the response arrives
        // afterwards, the appear event is sent here with the loaded coupon. If the response
        // arrives before any resume, the flag is still false and onResume sends the event instead.
        if (isFirstAppear) trackEventAppear()
        // All widget changes are posted to the UI thread. If the activity is already gone, the
        // response is not shown at all.
        activity?.runOnUiThread {
            progressBar.visibility = View.GONE
            if (response.isStatusOk) {
                setWidgets()
            } else {
                // A response whose status is not OK shows its detail text, or the default loading
                // error when that detail is null.
                setErrorWidgets(response.detail)
            }
        }
    }

    override fun onError(error: AppboxError) {
        // Only isDetached is checked here. setErrorWidgets still returns on its own when the
        // fragment has no view.
        if (isDetached) {
            return
        }
        activity?.runOnUiThread {
            progressBar.visibility = View.GONE
            setErrorWidgets(error.detail)
        }
    }

    /**
     * お気に入り変更時の処理
     * お気に入りへの登録と削除を行います.
     */
    open fun onClickFavorite(coupon: AppboxCoupon, isChecked: Boolean) {
        // Each checkbox change is forwarded as one add or delete call for the given coupon.
        if (isChecked) {
            AppboxCouponFavoriteClient.addFavorite(requireContext(), coupon)
        } else {
            AppboxCouponFavoriteClient.deleteFavorite(requireContext(), coupon)
        }
    }

    open fun setCouponWidgets() {
        // Returns without touching anything when the view is already gone. The setters below
        // follow the same rule.
        val rootView = view ?: return
        // The full image is preferred, and the thumbnail is used only when the image string is
        // empty. If both are empty, setThumbnail shows the placeholder.
        setThumbnail(if (mCoupon.image.isNotEmpty()) mCoupon.image else mCoupon.thumbnail)
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_name).text = mCoupon.name
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_short_description).text = mCoupon.shortDescription
        val couponCodeView = rootView.findViewById<EditText>(R.id.appbox_coupon_detail_code)
        val useCouponButton = rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use)
        val now = System.currentTimeMillis()
        val displayFormatter = SimpleDateFormat(getString(R.string.appbox_coupon_time_long_format), Locale.JAPAN)
        var dateFormat = getString(R.string.appbox_coupon_valid_term)
        var dateText = getString(R.string.appbox_coupon_indefinite_period)
        // The usable dates are in seconds and are multiplied by 1000 to compare with
        // currentTimeMillis. Example: a usableStartDate of 100 becomes 100000 ms, so the coupon
        // counts as not yet usable until that moment.
        val startTime = mCoupon.usableStartDate * 1000
        val endTime = mCoupon.usableEndDate * 1000
        // Before the start time, the label switches to the start-date wording and shows the start
        // time. The use button and the code field are disabled, and the before-term error names
        // the same formatted time.
        if (now < startTime) {
            dateFormat = getString(R.string.appbox_coupon_start_datetime)
            dateText = displayFormatter.format(Date(mCoupon.usableStartDate * 1000))
            useCouponButton.isEnabled = false
            useCouponButton.alpha = useButtonDisableAlpha
            couponCodeView.isEnabled = false
            setText(R.id.appbox_coupon_detail_error, getString(R.string.appbox_coupon_detail_before_term, dateText))
        } else if (mCoupon.usableEndDate != AppboxCouponUtils.INDEFINITE_PERIOD?.toLong()) {
            dateText = displayFormatter.format(Date(mCoupon.usableEndDate * 1000))
        }
        val usableEndDateView = rootView.findViewById<TextView>(R.id.appbox_coupon_detail_usable_end_date)
        // dateFormat is used as a format pattern with dateText as its single argument, so the
        // label and the date are chosen separately above.
        usableEndDateView.text = String.format(dateFormat, dateText)
        val storeNameView = rootView.findViewById<TextView>(R.id.appbox_coupon_detail_store)
        var storeName: String = getString(R.string.appbox_coupon_default_store_name)
        // Only the first store's short name is shown. A coupon without stores shows the default
        // store name.
        if (mCoupon.stores.size > 0) {
            storeName = mCoupon.stores[0].shortName
        }
        storeNameView.text = getString(R.string.appbox_coupon_detail_store, storeName)
        var useCheck = false
        // Expiry wins over the used check. Either one writes its own error text and disables the
        // use button, but, unlike the before-start case, leaves the code field enabled.
        if (now >= endTime) {
            setText(R.id.appbox_coupon_detail_error, getString(R.string.appbox_coupon_error_expired))
            useCheck = true
        } else if (mCoupon.isUsedCoupon) {
            setText(R.id.appbox_coupon_detail_error, getString(R.string.appbox_coupon_remain_none))
            useCheck = true
        }
        if (useCheck) {
            useCouponButton.isEnabled = false
            useCouponButton.alpha = useButtonDisableAlpha
        }
        var isCouponCode = false
        // The code field appears only for a coupon that is still usable and has a single code or a
        // code list. isCouponCode then makes the use button require a matching code.
        if (!useCheck && (mCoupon.couponCode.isNotEmpty() || mCoupon.couponCodeList.isNotEmpty())) {
            couponCodeView.visibility = View.VISIBLE
            if (mCoupon.couponCodeVisible) {
                var code = mCoupon.couponCode
                // With no single code, the first entry of the list is the one shown in the
                // supplement text.
                if (code.isEmpty() && mCoupon.couponCodeList.isNotEmpty()) {
                    code = mCoupon.couponCodeList[0]
                }
                setText(R.id.appbox_coupon_detail_supplement, getString(R.string.appbox_coupon_code_visible_on, code))
            } else {
                setText(R.id.appbox_coupon_detail_supplement, getString(R.string.appbox_coupon_code_visible_off))
            }
            isCouponCode = true
        }
        // The cancel, use_back and back buttons all just finish the hosting activity.
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel).setOnClickListener {
            activity?.finish()
        }
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use_back).setOnClickListener {
            activity?.finish()
        }
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_back).setOnClickListener {
            activity?.finish()
        }
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use).setOnClickListener { view: View ->
            val inputCode = couponCodeView.text.toString()
            // A wrong code only shows the invalid-code error, and nothing is launched. With no
            // code required, any input, even empty, passes straight through.
            if (isCouponCode && !mCoupon.checkCouponCode(inputCode)) {
                setText(R.id.appbox_coupon_detail_error, getString(R.string.appbox_coupon_invalid_code))
            } else {
                val intent = Intent(requireContext(), AppboxCouponUseActivity::class.java)
                // The coupon's uuid goes under the same key that newInstance uses for this
                // fragment. The typed code is added only when non-empty.
                intent.putExtra(COUPON_KEY, mCoupon.uuid)
                if (inputCode.isNotEmpty()) {
                    intent.putExtra("APPBOX_CODE", inputCode)
                }
                // Example: userMaxCount 3 and userUsedCount 1 send a remaining count of 2.
                // userMaxCount 0 means no limit is known, so no remaining count is sent.
                if ((mCoupon.userUsedCount < mCoupon.userMaxCount) && (mCoupon.userMaxCount > 0)) {
                    intent.putExtra("APPBOX_REMAIN", mCoupon.userMaxCount - mCoupon.userUsedCount)
                }
                launcher.launch(intent)
                // Plays the entry animation for the started activity, with no exit animation for
                // this one.
                activity?.overridePendingTransition(R.animator.appbox_coupon_use_in_animator, 0)
                // Hides any earlier error, such as a previous invalid-code message, once the use
                // screen has been launched.
                rootView.findViewById<TextView>(R.id.appbox_coupon_detail_error).visibility = View.GONE
            }
        }
        // setText also makes the view visible, so an empty description leaves the layout's own
        // visibility as it is.
        if (mCoupon.description.isNotEmpty()) {
            setText(R.id.appbox_coupon_detail_description, mCoupon.description)
        }
        val favoriteCheckbox = rootView.findViewById<CheckBox>(R.id.appbox_coupon_detail_favorite)
        // The checkbox appears only when the favorite SDK can be used. The initial state is set
        // before the listener is attached, so showing the saved favorite does not call
        // onClickFavorite.
        favoriteCheckbox.visibility = if (AppboxCouponFavoriteClient.canUseFavoriteSdk(requireContext())) {
            favoriteCheckbox.isChecked = mCoupon.myFavorite
            favoriteCheckbox.setOnCheckedChangeListener { _, isChecked ->
                onClickFavorite(mCoupon, isChecked)
            }
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Hides all coupon content, shows the no-thumbnail placeholder and disables the use button, so
     * the screen keeps only the error text and cancel.
     */
    open fun setErrorWidgets(text: String?) {
        val rootView = view ?: return
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_no_thumbnail).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.appbox_coupon_detail_thumbnail).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_name).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_short_description).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_usable_end_date).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.appbox_coupon_detail_store).visibility = View.GONE
        rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_description_layout).visibility = View.GONE
        rootView.findViewById<CheckBox>(R.id.appbox_coupon_detail_favorite).visibility = View.GONE
        // A null text falls back to the generic loading error message.
        if (text != null) {
            setText(R.id.appbox_coupon_detail_error, text)
        } else {
            setText(R.id.appbox_coupon_detail_error, getString(R.string.appbox_coupon_loading_error_message))
        }
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel).setOnClickListener {
            activity?.finish()
        }
        val useCouponButton = rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use)
        useCouponButton.isEnabled = false
        useCouponButton.alpha = useButtonDisableAlpha
    }

    open fun setMap() {
        val rootView = view ?: return
        // Assumes at least one store. setStoreWidgets calls this only after checking for stores
        // and for coordinates that parse as numbers.
        val store = mCoupon.stores[0]
        mMapView.visibility = View.VISIBLE
        // mMap is assigned only inside this callback, so it stays uninitialized until the map is
        // ready. The camera opens at zoom 16 on the store's marker.
        mMapView.getMapAsync { map ->
            mMap = map
            val position = LatLng(store.latitude.toDouble(), store.longitude.toDouble())
            mMap.addMarker(MarkerOptions().position(position).title(store.name))
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16F))
            val uiSettings = mMap.uiSettings
            uiSettings.setAllGesturesEnabled(true)
            uiSettings.isZoomGesturesEnabled = true
            uiSettings.isScrollGesturesEnabled = true
            uiSettings.isRotateGesturesEnabled = true
            uiSettings.isZoomControlsEnabled = true
            // While the map camera moves, keep the parent from stealing the touch events.
            mMap.setOnCameraMoveStartedListener {
                mMapView.parent.requestDisallowInterceptTouchEvent(true)
            }
            mMap.setOnCameraIdleListener {
                mMapView.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        val openMapButton = rootView.findViewById<TextView>(R.id.appbox_coupon_detail_open_map)
        openMapButton.visibility = View.VISIBLE
        openMapButton.setOnClickListener {
            // The URL resource is filled with latitude and longitude twice, as the raw strings
            // from the store, and opened with any app that handles ACTION_VIEW.
            val uri: Uri = Uri.parse(getString(R.string.appbox_coupon_show_map_url, store.latitude, store.longitude, store.latitude, store.longitude))
            requireContext().startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    /**
     * A success message goes into the supplement field and a failure into the error field.
     * errorText, when present, replaces the default string in both cases.
     */
    open fun setResultWidgets(isSuccess: Boolean, errorText: String?) {
        val rootView = view ?: return
        val widgetId: Int
        val errorMessage: String
        if (isSuccess) {
            widgetId = R.id.appbox_coupon_detail_supplement
            errorMessage = errorText ?: requireContext().getString(R.string.appbox_coupon_use_success)
        } else {
            widgetId = R.id.appbox_coupon_detail_error
            errorMessage = errorText ?: requireContext().getString(R.string.appbox_coupon_error_system_on_use)
        }
        setText(widgetId, errorMessage)
        rootView.findViewById<EditText>(R.id.appbox_coupon_detail_code).visibility = View.GONE
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use).visibility = View.GONE
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_cancel).visibility = View.GONE
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_use_back).visibility = View.VISIBLE
        // The back button keeps its listener from setCouponWidgets and only changes its label to
        // the back-to-list text.
        rootView.findViewById<Button>(R.id.appbox_coupon_detail_button_back).text = requireContext().getString(R.string.appbox_coupon_back_to_list)
    }

    /**
     * The store image is hidden when there is no URL or the download fails. A successful download
     * with a null bitmap leaves the view as it was.
     */
    open fun setStoreThumbnail(thumbnail: String?) {
        val rootView = view ?: return
        val storeThumbnailView = rootView.findViewById<ImageView>(R.id.appbox_coupon_store_thumbnail)

        // サムネイルがない場合、Viewを非表示にして終了.
        if (thumbnail.isNullOrEmpty()) {
            storeThumbnailView.visibility = View.GONE
            return
        }

        // The download is asynchronous. Each callback checks isDetached and then posts to the UI
        // thread, like the detail request does.
        AppboxClient.downloadImage(requireContext(), thumbnail, object : AppboxAsyncCallback<Bitmap> {
            override fun onComplete(response: Bitmap?) {
                if (isDetached) return
                activity?.runOnUiThread {
                    if (response != null) {
                        storeThumbnailView.visibility = View.VISIBLE
                        storeThumbnailView.setImageBitmap(response)
                    }
                }
            }

            override fun onError(error: AppboxError) {
                if (isDetached) return
                activity?.runOnUiThread {
                    storeThumbnailView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Returns with the store layout untouched for a coupon without stores. Otherwise only the
     * first store is shown.
     */
    open fun setStoreWidgets() {
        val rootView = view ?: return
        if (mCoupon.stores.isEmpty()) {
            return
        }
        val store = mCoupon.stores[0]
        rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_layout).visibility = View.VISIBLE
        setStoreThumbnail(store.thumbnail)
        rootView.findViewById<TextView>(R.id.appbox_coupon_store_name).text = store.name
        // Each optional row (address, phone, hours, holiday) becomes visible only when its field
        // is non-empty, so empty fields keep the layout's default visibility.
        if (store.address.isNotEmpty()) {
            rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_address_layout).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.appbox_coupon_store_address).text = store.address
        }
        if (store.phone.isNotEmpty()) {
            rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_support_layout).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.appbox_coupon_store_support).text = getString(R.string.appbox_coupon_store_phone, store.phone)
        }
        if (store.hours.isNotEmpty()) {
            rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_hours_layout).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.appbox_coupon_store_hours).text = store.hours
        }
        if (store.holiday.isNotEmpty()) {
            rootView.findViewById<ViewGroup>(R.id.appbox_coupon_detail_store_holiday_layout).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.appbox_coupon_store_holiday).text = store.holiday
        }
        // The map is set up only when both coordinates parse as doubles. Example: latitude "35.0"
        // with longitude "abc" shows no map and no open-map button.
        if (store.longitude.isNotEmpty() && store.latitude.isNotEmpty() && store.latitude.toDoubleOrNull() != null && store.longitude.toDoubleOrNull() != null) {
            setMap()
        }
    }

    /**
     * Makes the target visible before setting text, which is how the hidden error, supplement and
     * description views appear. It does nothing when the fragment has no view.
     */
    open fun setText(resourceId: Int, text: String) {
        val rootView = view ?: return
        val widget = rootView.findViewById<TextView>(resourceId)
        widget.visibility = View.VISIBLE
        widget.text = text
    }

    /**
     * The placeholder and the image view are always switched as a pair: the image shows only after
     * a non-null bitmap arrives, and the placeholder shows for a missing URL, a null bitmap or a
     * failed download.
     */
    open fun setThumbnail(thumbnail: String?) {
        val rootView = view ?: return
        val thumbnailError = rootView.findViewById<TextView>(R.id.appbox_coupon_detail_no_thumbnail)
        val thumbnailView = rootView.findViewById<ImageView>(R.id.appbox_coupon_detail_thumbnail)

        // サムネイルがない場合、noThumnail部分を表示して終了.
        if (thumbnail.isNullOrEmpty()) {
            thumbnailError.visibility = View.VISIBLE
            thumbnailView.visibility = View.GONE
            return
        }

        AppboxClient.downloadImage(requireContext(), thumbnail, object : AppboxAsyncCallback<Bitmap> {
            override fun onComplete(response: Bitmap?) {
                if (isDetached) return
                activity?.runOnUiThread {
                    if (response != null) {
                        thumbnailError.visibility = View.GONE
                        thumbnailView.visibility = View.VISIBLE
                        thumbnailView.setImageBitmap(response)
                    } else {
                        thumbnailError.visibility = View.VISIBLE
                        thumbnailView.visibility = View.GONE
                    }
                }
            }

            override fun onError(error: AppboxError) {
                if (isDetached) return
                activity?.runOnUiThread {
                    thumbnailError.visibility = View.VISIBLE
                    thumbnailView.visibility = View.GONE
                }
            }
        })

    }

    open fun setWidgets() {
        // The coupon widgets are filled before the store widgets. setStoreWidgets then adds the
        // store section and, when the coordinates allow, the map.
        setCouponWidgets()
        setStoreWidgets()
    }

    fun trackEventAppear() {
        // The event goes out only once a coupon has been loaded. The flag is set either way, and
        // onComplete depends on that.
        if (::mCoupon.isInitialized) {
            AppboxTrackEventCoupon.appear(requireContext(), mCouponId, mCoupon.name, mCoupon.trackingStoreId, mCoupon.trackingStoreName)
        }
        isFirstAppear = true
    }

    companion object {

        /**
         * クーポンID
         */
        const val COUPON_KEY = "APPBOX_COUPON_ID"

        /**
         * 新しいFragmentインスタンスを生成します.
         */
        @JvmStatic
        fun newInstance(couponUuid: String): AppboxCouponDetailFragment {
            // The coupon uuid is stored under COUPON_KEY, the same key that mCouponId reads when
            // the fragment later needs it.
            val fragment = AppboxCouponDetailFragment()
            val bundle = Bundle()
            bundle.putString(COUPON_KEY, couponUuid)
            fragment.arguments = bundle
            return fragment
        }
    }

}
