/*
 * Fills its container with child fragments, one for each block of the tab passed in by
 * newInstance. onViewCreated reads that tab from the arguments and calls showBlocks, which adds
 * every fragment in a single transaction. onSaveInstanceState sets a flag so that after recreation
 * the blocks are not added a second time, because the child fragment manager restores them itself.
 */
package jp.quavalor.appbox.telretor.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.AppboxTelretorUiManager

open class AppboxTelretorBlocksFragment : Fragment() {

    /**
     * Block fragments are added to the same container in list order, and blocks for which
     * getFragment returns null are skipped. Calling this more than once adds the fragments again.
     */
    open fun showBlocks(tabContent: AppboxPublishedLayoutTab) {
        val transaction = childFragmentManager.beginTransaction()
        tabContent.blocks
            .forEach { block ->
                AppboxTelretorUiManager.getFragment(block)?.let { blockFragment ->
                    transaction.add(
                        R.id.appbox_telretor_main_container,
                        blockFragment,
                    )
                }
            }
        transaction.commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.appbox_telretor_blocks_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The child fragments are restored by the fragment manager
        if (savedInstanceState != null) {
            // Without this check, restored children and newly added ones would both appear,
            // doubling every block.
            if (savedInstanceState.getBoolean(KEY_IS_RESTORED)) return
        }

        // If the arguments or the tab are missing, the fragment shows no blocks.
        val contentTab = arguments?.getParcelable<AppboxPublishedLayoutTab>(KEY_TAB_CONTENT) ?: return
        showBlocks(contentTab)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This flag is always true once saved, so it only marks that the state came from a save.
        outState.putBoolean(KEY_IS_RESTORED, true)
    }

    companion object {
        const val KEY_TAB_CONTENT = "TAB_CONTENT"
        const val KEY_IS_RESTORED = "KEY_IS_RESTORED"

        fun newInstance(tabContent: AppboxPublishedLayoutTab): AppboxTelretorBlocksFragment {
            return AppboxTelretorBlocksFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_TAB_CONTENT, tabContent)
                }
            }
        }
    }
}
