/*
 * Supplies the info section fragment for marketing screens; because the class and method are open,
 * a subclass can return another Fragment.
 */
package jp.quavalor.appbox.marketing.sdk.ui

import androidx.fragment.app.Fragment
import jp.quavalor.appbox.marketing.sdk.ui.fragment.AppboxInfoSectionFragment

open class AppboxMarketingUiNavigator {

    open fun getInfoSectionFragment(itemCount: Int, categoryName: String?): Fragment =
        AppboxInfoSectionFragment.newInstance(itemCount, categoryName)
}
