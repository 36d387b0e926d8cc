package ui.click

import android.text.method.PasswordTransformationMethod
import android.view.View
import app.content.ui.ContentListFragment
import app.content.ui.ContentListTabFragment
import app.content.ui.CustomSectionFragment
import app.content.ui.CustomSectionSingleFragment
import app.catalog.detail.CatalogTabFragment
import app.catalog.detail.CatalogSectionFragment
import app.coupon.detail.CouponListFragment
import app.favorite.ui.FavoriteListFragment
import app.membercard.MembercardFragment
import app.widget.HtmlFragment
import app.widget.PasswordToggleDelegate
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailFragment
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListTabFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListTabFragment
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils
import jp.quavalor.appbox.marketing.sdk.ui.AppboxSegmentActivity
import jp.quavalor.appbox.marketing.sdk.ui.AppboxSegmentSelectActivity
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.startup.ui.AppboxStartupTutorialListActivity
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreMapFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStorePrefectureFragment
import jp.quavalor.ibox.sample.ui.MainActivity
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.favorite.fragment.CustomAppboxFavoriteListTabFragment
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentSelectActivity

// Shared click listener: [id] selects which handler runs for [data].
class ClickDispatcher(val id: Int, val data: Any) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // Each id must be paired with data of the type its branch casts to; a mismatch throws
        // ClassCastException on click, not when the listener is built.
        when (id) {
            17 -> {
                val activity = data as MainActivity
                // The target and clicked view are handed to EventAction before the action itself
                // runs.
                EventAction.setLambdaAction(arrayOf<Any?>(activity, view))
                AppboxMarketingUiUtils.showAppboxList(activity)
            }
            10 -> AppboxSegmentActivity.f(data as AppboxSegmentActivity, view)
            11 -> AppboxSegmentSelectActivity.b(data as AppboxSegmentSelectActivity, view)
            24 -> {
                val activity = data as CustomAppboxCouponUseActivity
                EventAction.setLambdaAction(arrayOf<Any?>(activity, view))
                // While the coupon is in its confirm state the back animation is skipped.
                if (!activity.mIsConfirm) {
                    activity.couponUseAnimation(AppboxCouponUseActivity.CouponAnimation.BACK, true)
                }
            }
            28 -> (data as CustomAppboxSegmentSelectActivity).onClickSend()
            27 -> CustomAppboxFavoriteListTabFragment.handleClick(data as CustomAppboxFavoriteListTabFragment, view)
            26 -> FavoriteListFragment.handleClick(data as FavoriteListFragment, view)
            25 -> CouponListFragment.handleClick(data as CouponListFragment, view)
            22 -> CustomSectionFragment.handleClick(data as CustomSectionFragment, view)
            18 -> CatalogTabFragment.handleClick(data as CatalogTabFragment, view)
            19 -> CatalogSectionFragment.handleClick(data as CatalogSectionFragment, view)
            21 -> ContentListTabFragment.handleClick(data as ContentListTabFragment, view)
            20 -> ContentListFragment.handleClick(data as ContentListFragment, view)
            5 -> AppboxContentListFragment.b(data as AppboxContentListFragment, view)
            7 -> AppboxContentSectionFragment.e(data as AppboxContentSectionFragment, view)
            2 -> {
                val delegate = data as PasswordToggleDelegate
                val textField = delegate.textField
                // A null field makes the click do nothing, icon included.
                if (textField != null) {
                    // Swapping the transformation method can move the cursor, so its end is
                    // captured first; selectionEnd is -1 when there is no selection and is then
                    // not restored.
                    val selectionEnd = textField.selectionEnd
                    val isPasswordHidden = textField.transformationMethod is PasswordTransformationMethod
                    textField.transformationMethod =
                        if (isPasswordHidden) null else PasswordTransformationMethod.getInstance()
                    if (selectionEnd >= 0) {
                        textField.setSelection(selectionEnd)
                    }
                    // The icon is refreshed after the swap so it reflects the new visibility.
                    delegate.refreshIconState()
                }
            }
            23 -> CustomSectionSingleFragment.handleClick(data as CustomSectionSingleFragment, view)
            1 -> {
                val fragment = data as HtmlFragment
                val editText = fragment.editText
                if (editText != null) {
                    // The existing Editable is cleared in place rather than replaced.
                    editText.text?.clear()
                    fragment.refreshIconState()
                }
            }
            3 -> AppboxCatalogDetailFragment.c(data as AppboxCatalogDetailFragment, view)
            4 -> AppboxCatalogSectionFragment.c(data as AppboxCatalogSectionFragment, view)
            9 -> AppboxFavoriteListTabFragment.d(data as AppboxFavoriteListTabFragment, view)
            8 -> AppboxFavoriteListFragment.f(data as AppboxFavoriteListFragment, view)
            12 -> AppboxStartupTutorialListActivity.k(data as AppboxStartupTutorialListActivity, view)
            6 -> AppboxContentListTabFragment.b(data as AppboxContentListTabFragment, view)
            13 -> AppboxStoreDetailFragment.g(data as AppboxStoreDetailFragment, view)
            14 -> AppboxStoreListFragment.e(data as AppboxStoreListFragment, view)
            15 -> AppboxStoreMapFragment.d(data as AppboxStoreMapFragment, view)
            16 -> AppboxStorePrefectureFragment.e(data as AppboxStorePrefectureFragment, view)
            else -> {
                // Every id not listed above, including any unexpected one, lands here and is cast
                // to MembercardFragment.
                val fragment = data as MembercardFragment
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
                fragment.triggerMembercardRequest()
            }
        }
    }
}
