/*
 * Shows the detail screen for one content item. The layout is inflated here, and the loaded detail
 * response fills the title, publish date, body, image, new-label icon and favourite checkbox, then
 * category names are requested. The detail response, the detail error and the category-name result
 * are each passed through AppboxCoreUtil.runOnUiThread before anything else is done with them.
 * onLoadResponse depends on rootView and webView from the base class already being available, and
 * it makes rootView visible only after every field is set. A load error shows a snackbar that
 * leaves the screen through the activity's back handling.
 */
package app.content.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.AppboxContentCategoryClient
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetail
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse
import jp.quavalor.appbox.content.ui.fragment.AppboxContentDetailFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable

class ContentDetailFragment : AppboxContentDetailFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onClickFavorite(detail: AppboxContentDetail, isFavorite: Boolean) {
        super.onClickFavorite(detail, isFavorite)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appbox_content_detail_fragment, container, false)
    }

    /**
     * The response is not handled inside this callback; it is wrapped in a DispatchRunnable
     * together with this fragment and queued on the UI thread.
     */
    override fun onComplete(response: AppboxContentDetailResponse) =
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 16, response))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() = super.triggerRequest()

    override fun onLoadError(error: AppboxError?) {
        // LENGTH_INDEFINITE keeps the message up until the user acts. The close action does
        // nothing if the fragment is no longer attached, because activity is then null.
        val snackBar = Snackbar.make(rootView, R.string.appbox_content_loading_error, Snackbar.LENGTH_INDEFINITE)
        snackBar.setAction(R.string.appbox_content_detail_close) { activity?.onBackPressed() }
        snackBar.show()
    }

    override fun onError(error: AppboxError?) =
        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable(this, 13, error))

    override fun onResume() = super.onResume()

    override fun onPause() = super.onPause()

    override fun loadCategoryNames(categoryIds: List<Int>) {
        // Only a successful result reaches the views, and only after being queued on the UI thread
        // through onLoadCategoryNames.
        AppboxContentCategoryClient.getCategoryNameList(requireContext(), categoryIds, object : AppboxAsyncCallback<List<String>> {
            override fun onComplete(labels: List<String>) =
                AppboxCoreUtil.runOnUiThread { onLoadCategoryNames(labels) }

            // Failures are ignored, so the screen simply stays without category names.
            override fun onError(error: AppboxError) {}
        })
    }

    override fun onLoadResponse(response: AppboxContentDetailResponse) {
        val content = response.content
        rootView.findViewById<TextView>(R.id.appbox_content_detail_title_text_view)
            .text = content.title
        rootView.findViewById<TextView>(R.id.appbox_content_detail_publish_from_text_view)
            .text = content.displayPublishFrom(requireContext())
        // Only one of the two body views is made visible, either the web view for HTML or the
        // plain text view. The other keeps the visibility that the layout gives it.
        if (content.isHtmlEnabled) {
            webView.visibility = View.VISIBLE
            webView.loadData(content.body)
        } else {
            val body = rootView.findViewById<TextView>(R.id.appbox_content_detail_body_text_view)
            body.visibility = View.VISIBLE
            body.text = content.body
        }
        rootView.findViewById<NetworkImageView>(R.id.appbox_content_detail_image_view)
            .run {
                setStatefulScaleType(ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_INSIDE)
                setImageUrl(content.imageUrl, R.drawable.appbox_default)
            }
        rootView.findViewById<ImageView>(R.id.appbox_content_detail_item_new_icon).run {
            visibility = if (content.isNewLabelDisplayed) View.VISIBLE else View.GONE
        }
        rootView.findViewById<CheckBox>(R.id.appbox_content_detail_favorite_icon).run {
            // If the favourite SDK cannot be used, the checkbox is hidden and gets no listener.
            if (AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) {
                // The checked state is set before the listener is attached, so showing the stored
                // favourite state does not call onClickFavorite.
                isChecked = content.isFavorite
                setOnCheckedChangeListener { _, isChecked -> onClickFavorite(content, isChecked) }
            } else {
                visibility = View.GONE
            }
        }
        // categoryIds is converted with asList() because loadCategoryNames takes a List.
        loadCategoryNames(content.categoryIds.asList())
        // The root view is revealed last, so the screen appears with all fields already filled.
        rootView.visibility = View.VISIBLE
    }

    private fun onLoadCategoryNames(list: List<String>) {
        // The DispatchRunnable is run directly instead of being posted, because this method is
        // only reached from the runOnUiThread block in loadCategoryNames.
        DispatchRunnable(this, 17, list).run()
    }
}
