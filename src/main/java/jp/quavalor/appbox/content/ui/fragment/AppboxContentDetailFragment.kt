/*
 * Shows the detail of one content item. The id comes from the fragment arguments, and a detail
 * request starts once the view exists. The response fills the title, publish text, body, image,
 * new badge, favorite toggle and category labels. Both request callbacks move to the UI thread,
 * drop the result if the fragment has no context, and hide the progress bar. Views are looked up
 * from rootView, so rootView must be set in onViewCreated before progressBar or webView is read.
 * onResume and onPause send appear and disappear tracking events for the same id.
 */
package jp.quavalor.appbox.content.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.AppboxContentCategoryClient
import jp.quavalor.appbox.content.sdk.AppboxContentClient
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetail
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse
import jp.quavalor.appbox.content.ui.view.AppboxCategoryLabelsView
import jp.quavalor.appbox.content.ui.view.AppboxContentDetailWebView
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxContentDetailFragment : Fragment(), AppboxAsyncCallback<AppboxContentDetailResponse> {

    companion object {
        const val KEY_CONTENT_ID = "KEY_CONTENT_ID"

        @JvmStatic
        fun newInstance(contentId: Int): AppboxContentDetailFragment {
            val args = Bundle()
            args.putInt(KEY_CONTENT_ID, contentId)
            val fragment = AppboxContentDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Each getter forwards to a lazy value, so the argument read or view lookup runs once, on
     * first access, and later calls reuse that result.
     */
    val contentId: Int get() = contentIdLazy.value
    val progressBar: ProgressBar get() = progressBarLazy.value
    val webView: AppboxContentDetailWebView get() = webViewLazy.value

    lateinit var rootView: ViewGroup
    /**
     * Throws if no arguments bundle was set. If the bundle lacks the key, the id falls back to 0.
     */
    private val contentIdLazy = lazy {
        val args = this.arguments ?: throw IllegalArgumentException("Should have content_id")
        args.getInt(KEY_CONTENT_ID, 0)
    }
    private val progressBarLazy = lazy {
        rootView.findViewById<ProgressBar>(R.id.appbox_content_progressbar)
    }
    private val webViewLazy = lazy {
        rootView.findViewById<AppboxContentDetailWebView>(R.id.appbox_content_detail_body_web_view)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appbox_content_detail_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before triggerRequest runs, because the progress bar lookup reads
        // rootView.
        rootView = view as ViewGroup

        triggerRequest()
    }

    /**
     * Shows the spinner, then passes this fragment as the callback, so the result arrives in
     * onComplete or onError.
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        AppboxContentClient.getContentDetail(requireContext(), contentId, this)
    }

    override fun onResume() {
        super.onResume()
        AppboxTrackEventContent.appear(requireContext(), contentId)
        webView.resumeHtml()
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventContent.disappear(requireContext(), contentId)
    }

    override fun onComplete(response: AppboxContentDetailResponse) {
        AppboxCoreUtil.runOnUiThread {
            // The callback may arrive after the fragment is detached. With no context, the result
            // is dropped and no view is touched.
            if (context == null) return@runOnUiThread
            progressBar.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(appboxError: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            progressBar.visibility = View.GONE
            onLoadError(appboxError)
        }

    }

    open fun onLoadResponse(response: AppboxContentDetailResponse) {
        val content = response.content

        rootView
            .findViewById<TextView>(R.id.appbox_content_detail_title_text_view)
            .text = content.title

        rootView
            .findViewById<TextView>(R.id.appbox_content_detail_publish_from_text_view)
            .text = content.displayPublishFrom(requireContext())

        // Only one body view is made visible: the web view when HTML is enabled, or else the plain
        // text view with the same body string.
        if (content.isHtmlEnabled) {
            webView.visibility = View.VISIBLE
            webView.loadData(content.body)
        } else {
            rootView.findViewById<TextView>(R.id.appbox_content_detail_body_text_view).apply {
                visibility = View.VISIBLE
                text = content.body
            }
        }

        rootView
            .findViewById<NetworkImageView>(R.id.appbox_content_detail_image_view)
            .apply {
                setStatefulScaleType(
                    ImageView.ScaleType.FIT_CENTER,
                    ImageView.ScaleType.CENTER_INSIDE
                )
                setImageUrl(
                    content.imageUrl,
                    R.drawable.ic_noimage
                )
            }

        rootView
            .findViewById<ImageView>(R.id.appbox_content_detail_item_new_icon)
            .apply {
                visibility = if (content.isNewLabelDisplayed) View.VISIBLE else View.GONE
            }

        rootView
            .findViewById<CheckBox>(R.id.appbox_content_detail_favorite_icon)
            .apply {
                // When the favorite SDK can't be used, the checkbox is hidden and gets no
                // listener. The checked state is set before the listener is attached, so showing
                // the saved state does not call onClickFavorite.
                if (AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
                    isChecked = content.isFavorite
                    setOnCheckedChangeListener { _, isChecked ->
                        onClickFavorite(content, isChecked)
                    }
                } else {
                    visibility = View.GONE
                }
            }

        content.categoryIds
            .asList()
            .let { loadCategoryNames(it) }

        // The root is made visible only after every field above is filled.
        rootView.visibility = View.VISIBLE
    }

    /**
     * Category names come from a second async call. Errors are ignored, which leaves the labels
     * view unchanged. On success, the same context check as in onComplete guards the label update.
     */
    open fun loadCategoryNames(categoryIds: List<Int>) =
        AppboxContentCategoryClient.getCategoryNameList(
            requireContext(),
            categoryIds,
            object : AppboxAsyncCallback<List<String>> {
                override fun onComplete(response: List<String>) {
                    AppboxCoreUtil.runOnUiThread {
                        if (context == null) return@runOnUiThread
                        rootView
                            .findViewById<AppboxCategoryLabelsView>(R.id.appbox_content_category_labels_view)
                            .setLabels(response)
                    }
                }

                override fun onError(appboxError: AppboxError?) {}
            }
        )

    /**
     * Checking adds the item to favorites and unchecking deletes it. The id is taken from the
     * detail passed in, not from contentId.
     */
    open fun onClickFavorite(detail: AppboxContentDetail, flag: Boolean) =
        if (flag) {
            AppboxContentFavoriteClient.addFavorite(requireContext(), detail.id)
        } else {
            AppboxContentFavoriteClient.deleteFavorite(requireContext(), detail.id)
        }

    /**
     * The snackbar stays until its action is used. The close action records the lambda action with
     * the fragment and the clicked view, then finishes the host activity if one is attached.
     */
    open fun onLoadError(appboxError: AppboxError?) =
        Snackbar
            .make(rootView,
                R.string.appbox_content_loading_error,
                Snackbar.LENGTH_INDEFINITE
            )
            .setAction(R.string.appbox_content_detail_close) { view ->
                EventAction.setLambdaAction(arrayOf<Any?>(this, view))
                activity?.finish()
            }
            .show()
}
