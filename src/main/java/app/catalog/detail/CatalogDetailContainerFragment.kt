/*
 * Hosts the catalog goods detail screen and chooses which child fragment shows each loaded
 * response. The onComplete and onError callbacks do not touch views themselves; each hands the
 * fragment, a code and its payload to DispatchRunnable on the UI thread. onLoadResponse maps the
 * display type to a flyer or normal child, passes the response in its arguments and swaps it into
 * the child container. Any other type ends in onLoadError, the same as a failed load.
 */
package app.catalog.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.commit

import com.google.android.material.snackbar.Snackbar

import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable

class CatalogDetailContainerFragment : AppboxCatalogDetailFragment() {

    /**
     * Uses the layout that holds the child container filled by onLoadResponse.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.appbox_catalog_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onLoadResponse(response: AppboxCatalogGoodsDetailResponse) {
        // FLYER yields FlyerCatalogFragment and DETAIL yields NormalCatalogFragment, each given
        // the whole response under the same argument key; any other display type yields null.
        val fragment = when (response.getDisplayType()) {
            AppboxCatalogGoodsDetailResponse.DisplayType.FLYER -> {
                FlyerCatalogFragment().apply {
                    arguments =
                        Bundle().apply { putParcelable("KEY_CATALOG_GOODS", response) }
                }
            }
            AppboxCatalogGoodsDetailResponse.DisplayType.DETAIL -> {
                NormalCatalogFragment().apply {
                    arguments =
                        Bundle().apply { putParcelable("KEY_CATALOG_GOODS", response) }
                }
            }
            else -> null
        }

        if (fragment != null) {
            // allowStateLoss lets the commit go through even after the host's state is saved;
            // replace drops any earlier child in the container.
            childFragmentManager.commit(allowStateLoss = true) {
                replace(R.id.appbox_catalog_child_fragment, fragment)
            }
        } else {
            onLoadError(null)
        }
    }

    override fun loadGoodsId(): Int {
        return super.loadGoodsId()
    }

    override fun onComplete(response: AppboxCatalogGoodsDetailResponse) {
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 14, response))
    }

    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 13, e))
    }

    /**
     * The indefinite snackbar stays until dismissed, and its close action finishes the hosting
     * activity.
     */
    override fun onLoadError(e: AppboxError?) {
        Snackbar.make(
            rootView,
            R.string.appbox_catalog_loading_error,
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction(R.string.appbox_catalog_detail_close) {
                this@CatalogDetailContainerFragment.requireActivity().finish()
            }
        }.show()
    }
}
