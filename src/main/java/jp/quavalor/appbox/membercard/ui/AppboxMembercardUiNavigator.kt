/*
 * Offers overridable factories for the login intent and the member card fragment, so a subclass
 * can supply different screens.
 */
package jp.quavalor.appbox.membercard.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardFragment

open class AppboxMembercardUiNavigator {
    /**
     * Intent for AppboxMembercardLoginActivity.
     */
    open fun getLoginIntent(context: Context): Intent {
        // No destination is passed, so after a successful login that activity simply finishes.
        return AppboxMembercardLoginActivity.createIntent(context, null)
    }

    /**
     * Fragment for AppboxMembercardFragment.
     */
    open fun getMembercardFragment(
        barcodeType: String,
        showRank: Boolean,
        showBarcode: Boolean,
        showCode: Boolean,
        showPoint: Boolean,
        showMenu: Boolean
    ): Fragment {
        // Unlike the activity's nullable value, barcodeType must be non-null here.
        return AppboxMembercardFragment.newInstance(
            barcodeType,
            showRank,
            showBarcode,
            showCode,
            showPoint,
            showMenu
        )
    }
}
