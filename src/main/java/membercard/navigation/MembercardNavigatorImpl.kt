/*
 * Links the SDK's member card UI navigator to this app. The login intent opens
 * CustomAppboxMembercardLoginActivity, and the card screen is a MembercardFragment whose arguments
 * carry the given display flags.
 */
package membercard.navigation

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.membercard.MembercardFragment
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiNavigator
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardLoginActivity

class MembercardNavigatorImpl : AppboxMembercardUiNavigator() {
    override fun getLoginIntent(context: Context): Intent {
        return Intent(context, CustomAppboxMembercardLoginActivity::class.java)
    }

    override fun getMembercardFragment(
        barcodeType: String,
        showRank: Boolean,
        showBarcode: Boolean,
        showCode: Boolean,
        showPoint: Boolean,
        showMenu: Boolean,
    ): Fragment {
        // The arguments are passed in the same order as the Factory parameters. A swap of two
        // Boolean flags would compile without error.
        return MembercardFragment.Factory.newInstance(barcodeType, showRank, showBarcode, showCode, showPoint, showMenu)
    }
}
