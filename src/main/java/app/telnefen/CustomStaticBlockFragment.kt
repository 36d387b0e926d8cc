/*
 * Shows a block's static objects as tappable views and turns each tap into an action: opening a
 * link in a browser, another app or a custom web view activity, copying text, or starting a code
 * reader. onCreateView stores the inflater that showStaticObjectList later uses to build one view
 * per object, and each view's click listener calls onClickItem. A reader scan comes back through
 * onReaderResult, which passes the decoded text to openUrlWithReaderResult. That method builds a
 * URL from the text and selectedObject, opens it, then clears selectedObject.
 */
package app.telnefen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import com.google.android.material.snackbar.Snackbar
import jp.co.ma_go.R
import jp.quavalor.appbox.telretor.sdk.Action
import jp.quavalor.appbox.telretor.sdk.ActionLinkType
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.sdk.actionLinkTypeOf
import jp.quavalor.appbox.telretor.sdk.actionOf
import jp.quavalor.appbox.telretor.sdk.parseUrlWithReaderResult
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorStaticBlockFragment
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor
import jp.quavalor.ibox.sample.ui.appbox.telretor.CustomAppboxTelretorWebViewActivity
import jp.quavalor.ibox.sample.ui.appbox.telretor.view.CustomAppboxStaticObjectView
import com.google.zxing.integration.android.IntentIntegrator

class CustomStaticBlockFragment : AppboxTelretorStaticBlockFragment() {

    /**
     * The tap is tracked before any check, so taps on objects with no action URL or an unhandled
     * action are still recorded.
     */
    override fun onClickItem(staticObject: AppboxPublishedLayoutStaticObject) {
        AppboxTrackEventTelreTor.staticBlockTap(
            requireContext(),
            block.layoutId,
            block.screenCode,
            block.screenPattern,
        )
        when (staticObject.actionOf()) {
            Action.LINK -> {
                val actionUrl = staticObject.actionUrl
                // A LINK with a null or empty URL does nothing beyond the tracking above, and link
                // types other than BROWSER, APP and WEBVIEW are ignored.
                if (actionUrl.isNullOrEmpty()) return
                when (staticObject.actionLinkTypeOf()) {
                    ActionLinkType.BROWSER, ActionLinkType.APP -> {
                        AppboxTelretorUtils.startActivitySafely(
                            this,
                            Intent(Intent.ACTION_VIEW, Uri.parse(staticObject.actionUrl))
                        )
                    }
                    ActionLinkType.WEBVIEW -> {
                        startActivity(CustomAppboxTelretorWebViewActivity.WebViewIntentLauncher.createIntent(requireContext(),
                            actionUrl))
                    }
                    else -> {
                    }
                }
            }
            Action.TEXTCOPY -> {
                AppboxTelretorUtils.copyToClipboard(requireContext(), staticObject)
                Snackbar.make(
                    rootView,
                    R.string.appbox_telretor_copied_to_clipboard,
                    Snackbar.LENGTH_LONG
                ).show()
            }
            Action.READER -> {
                val actionUrl = staticObject.actionUrl
                // The same non-empty actionUrl check as for LINK guards the reader, so a reader
                // object without a URL does nothing.
                if (actionUrl.isNullOrEmpty()) return
                openReader(staticObject)
            }
            else -> {
                // 何もしない
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onReaderResult(activityResult: ActivityResult) {
        // The result is parsed from the result code and data alone, and when contents is null
        // nothing is opened.
        IntentIntegrator.parseActivityResult(activityResult.resultCode, activityResult.data).contents?.let {
            openUrlWithReaderResult(it)
        }
    }

    override fun openReader(staticObject: AppboxPublishedLayoutStaticObject) {
        super.openReader(staticObject)
    }

    override fun openUrlWithReaderResult(readerResult: String) {
        // Without a selectedObject the scan result is dropped. Only BROWSER and WEBVIEW are opened
        // here, so APP and other types open nothing, unlike the LINK path in onClickItem.
        // selectedObject is cleared in every case, so a second result without a new selection is
        // ignored.
        selectedObject?.let { staticObject ->
            val url = staticObject.parseUrlWithReaderResult(readerResult)
            when (staticObject.actionLinkTypeOf()) {
                ActionLinkType.BROWSER -> {
                    AppboxTelretorUtils.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                ActionLinkType.WEBVIEW -> {
                    startActivity(
                        CustomAppboxTelretorWebViewActivity.WebViewIntentLauncher.createIntent(
                            requireContext(), url)
                    )
                }
                else -> {
                }
            }
            selectedObject = null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Kept for showStaticObjectList, which inflates child views with it. The fragment view is
        // not attached here because the fragment manager attaches the returned view.
        this.inflater = inflater
        return inflater.inflate(
            R.layout.appbox_telretor_static_block_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showStaticObjectList(list: List<AppboxPublishedLayoutStaticObject>?) {
        // A null list adds nothing. Each view is inflated with rootView as parent only for layout
        // params, then added explicitly. Views already in rootView are kept, so each call appends.
        // The cast throws ClassCastException if the layout's root is not a
        // CustomAppboxStaticObjectView.
        list?.forEach { staticObject ->
            (inflater.inflate(R.layout.appbox_telretor_block_static_object_view, rootView, false)
                    as CustomAppboxStaticObjectView)
                .apply {
                    applyStaticObject(staticObject)
                    setOnClickListener { onClickItem(staticObject) }
                }
                .also {
                    rootView.addView(it)
                }
        }
    }
}
