/*
 * Hosts the goods detail screen. It reads a goods id from the arguments and, once the view exists,
 * requests that goods' detail with itself as the callback. On a result it moves to the UI thread,
 * hides the progress bar, and either swaps in a child fragment picked by the response's display
 * type or shows an error snackbar. Each resume and pause sends a paired appear or disappear
 * tracking event for the same id.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * カタログ詳細のFragment
 *
 */
open class AppboxCatalogDetailFragment : Fragment(), AppboxAsyncCallback<AppboxCatalogGoodsDetailResponse> {

    /**
     * 表示するgoodsId
     */
    val goodsId: Int by lazy {
        // Lazy, so the arguments are read only on first access: by triggerRequest, or by onResume,
        // whichever runs first.
        loadGoodsId()
    }

    /**
     * ルートのView
     */
    lateinit var rootView: ViewGroup

    /**
     * [ProgressBar]
     */
    val progressBar: ProgressBar by lazy {
        // The lookup waits until first use, so it must not be touched before onViewCreated assigns
        // rootView, or the lateinit access throws.
        rootView.findViewById(R.id.appbox_catalog_progressbar)
    }

    /**
     * 引数を読み込んでgoodsIdを返す
     *
     * @return goodsId
     */
    open fun loadGoodsId(): Int {
        // A fragment with no arguments fails here, but a bundle missing the key quietly yields
        // goods id 0.
        val args = arguments ?: throw IllegalArgumentException("Should have goods id.")
        return args.getInt(KEY_GOODS_ID, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appbox_catalog_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before triggerRequest, because progressBar lazily searches rootView.
        rootView = view as ViewGroup
        triggerRequest()
    }

    /**
     * レイアウトをとカタログの読み込みをトリガー
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        // Passing this fragment as the callback routes the result to onComplete or onError below.
        AppboxCatalogClient.getCatalogGoodsDetail(requireContext(), goodsId, this)
    }

    override fun onComplete(response: AppboxCatalogGoodsDetailResponse) {
        AppboxCoreUtil.runOnUiThread {
            // The result can arrive after the fragment has lost its context, and then all UI work
            // is skipped.
            context ?: return@runOnUiThread
            progressBar.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            context ?: return@runOnUiThread
            progressBar.visibility = View.GONE
            onLoadError(error)
        }
    }

    open fun onLoadResponse(response: AppboxCatalogGoodsDetailResponse) {
        val fragment = when (response.getDisplayType()) {
            AppboxCatalogGoodsDetailResponse.DisplayType.FLYER -> {
                AppboxCatalogDetailFlyerFragment.newInstance(response)
            }
            AppboxCatalogGoodsDetailResponse.DisplayType.DETAIL -> {
                AppboxCatalogDetailNormalFragment.newInstance(response)
            }
            else -> {
                // Any other display type gets no child fragment.
                null
            }
        }
        if (fragment != null) {
            // Allowing state loss lets the swap go through even if the response lands after the
            // host state was saved.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.appbox_catalog_child_fragment, fragment)
                .commitAllowingStateLoss()
        } else {
            // A response with an unsupported display type is handled like a failed load, with no
            // error object.
            onLoadError(null)
        }
    }

    open fun onLoadError(error: AppboxError?) {
        // The snackbar is indefinite, so it stays up until the close action is tapped.
        Snackbar.make(rootView, R.string.appbox_catalog_loading_error, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.appbox_catalog_detail_close) { view ->
                EventAction.setLambdaAction(arrayOf<Any>(this, view))
                // If the fragment is no longer attached, activity is null and tapping close does
                // nothing.
                activity?.finish()
            }
            .show()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the disappear event in onPause, so each visible period is reported once per
        // goods id.
        AppboxTrackEventCatalog.appear(requireContext(), goodsId)
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventCatalog.disappear(requireContext(), goodsId)
    }

    companion object {

        const val KEY_GOODS_ID = "KEY_GOODS_ID"

        /**
         * [AppboxCatalogDetailFragment]のインスタンスを返す
         *
         * @param goodsId 表示するgoodsId
         */
        @JvmStatic
        fun newInstance(goodsId: Int): AppboxCatalogDetailFragment {
            // Stores the id under the same key that loadGoodsId reads back.
            val bundle = Bundle().apply {
                putInt(KEY_GOODS_ID, goodsId)
            }
            return AppboxCatalogDetailFragment().apply {
                arguments = bundle
            }
        }
    }
}
