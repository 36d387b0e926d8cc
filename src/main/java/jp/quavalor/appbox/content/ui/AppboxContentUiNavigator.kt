/*
 * Chooses which screens show content. A detail request becomes an intent for the detail activity,
 * and a section id becomes one of two fragment types depending on its section type. The class is
 * open, so these choices can be overridden.
 */
package jp.quavalor.appbox.content.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionFragment
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionSingleFragment

open class AppboxContentUiNavigator {

    open fun getContentDetailIntent(context: Context, contentId: Int): Intent {
        return AppboxContentDetailActivity.createIntent(context, contentId)
    }

    open fun getContentSectionFragment(sectionId: Int, columnSize: Int, sectionType: Int): Fragment {
        // section type 1 is shown as a single-item section
        return if (sectionType == 1) {
            AppboxContentSectionSingleFragment.newInstance(sectionId, columnSize)
        } else {
            // Every other type, including unknown ones, ends up here and is passed on with the
            // fragment.
            AppboxContentSectionFragment.newInstance(sectionId, columnSize, sectionType)
        }
    }
}
