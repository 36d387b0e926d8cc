/*
 * Builds one page fragment per published layout tab, choosing the fragment type from the tab's
 * layout kind. NORMAL tabs get a TabBlocksFragment that receives the whole tab as a parcelable
 * under "TAB_CONTENT". HTML tabs get a CustomWebViewFragment for the tab's html URL. Any other
 * kind throws UnsupportedLayoutException when that page is created.
 */
package app.telretor

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.exception.UnsupportedLayoutException
import app.telnefen.CustomWebViewFragment
import app.telnefen.TabBlocksFragment
import jp.quavalor.appbox.telretor.sdk.LayoutKind
import jp.quavalor.appbox.telretor.sdk.getLayoutKind
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorTabPagerAdapter

class LayoutTabPagerAdapter(
    fragment: Fragment, list: List<AppboxPublishedLayoutTab>
) : AppboxTelretorTabPagerAdapter(fragment, list
) {
    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun createFragment(position: Int): Fragment {
        // The cast throws ClassCastException if tabContents holds another type at this position.
        val tab = tabContents[position] as AppboxPublishedLayoutTab
        val fragment = when (tab.getLayoutKind()) {
            LayoutKind.NORMAL -> TabBlocksFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("TAB_CONTENT", tab)
                }
            }
            // If the tab has no html object, null is passed as the URL instead of throwing.
            LayoutKind.HTML -> CustomWebViewFragment.newInstance(tab.html?.url)
            else -> {
                throw UnsupportedLayoutException()
            }
        }
        return fragment
    }
}
