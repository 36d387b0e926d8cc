/*
 * Shows one startup tutorial page. newInstance stores the tutorial in the arguments, and
 * startupTutorial reads it back lazily. onViewCreated passes the inflated view to setUpPageData,
 * which fills the footer and then reveals at most one body area according to the body type: a
 * network image, text, or a web page whose main-frame load errors switch to an error page.
 * Subclasses can override both open methods to change how a page is filled or how short text is
 * placed.
 */
package jp.quavalor.appbox.startup.ui.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.startup.R
import jp.quavalor.appbox.startup.sdk.BodyType
import jp.quavalor.appbox.startup.sdk.bodyTypeIs
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorial

open class AppboxStartupTutorialFragment : Fragment() {

    companion object {

        const val KEY_TUTORIAL = "KEY_TUTORIAL"

        @JvmStatic
        fun newInstance(appboxStartupTutorial: AppboxStartupTutorial): AppboxStartupTutorialFragment {
            return AppboxStartupTutorialFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_TUTORIAL, appboxStartupTutorial)
                }
            }
        }
    }

    /**
     * Resolved on first access and then cached. Reading it from a fragment created without
     * newInstance, or before its arguments are set, throws IllegalArgumentException.
     */
    val startupTutorial: AppboxStartupTutorial by lazy {
        arguments?.getParcelable<AppboxStartupTutorial>(KEY_TUTORIAL)
                ?: throw IllegalArgumentException("AppboxStartupTutorial が付与されていません")
    }

    // Shows the bundled error page when the body URL fails to load.
    val webViewClient: WebViewClient = object : WebViewClient() {
        // This overload also fires for failed subresources, which are skipped.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
            // A null request is not equal to false, so it still falls through to the error page.
            if (request?.isForMainFrame == false) return
            view?.loadUrl(getString(R.string.appbox_startup_webview_error_html))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appbox_startup_tutorial_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpPageData(view)
    }

    open fun setLayoutParamsByTextLength(
            textView: TextView,
            textLength: Int
    ) {
        // Only short text is changed. With a threshold of 100, a 40-character body gets
        // CENTER_VERTICAL, while a 100-character one keeps the gravity from the layout. The cast
        // requires the TextView's parent to be a FrameLayout.
        if (textLength < requireContext().resources.getInteger(R.integer.appbox_startup_tutorial_body_text_length_threshold)) {
            textView.layoutParams = (textView.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }
    }

    open fun setUpPageData(view: View) {

        view.findViewById<TextView>(R.id.appbox_startup_tutorial_footer_textview).text =
                startupTutorial.footerText

        // IMAGE and URL yield the container that is made visible at the end; the other branches
        // return early.
        val container: ViewGroup = when (startupTutorial.bodyTypeIs()) {
            BodyType.IMAGE -> {
                val imageView = view.findViewById<NetworkImageView>(R.id.appbox_startup_tutorial_body_imageview)
                imageView.setImageUrl(startupTutorial.bodyMediaUrl)
                view.findViewById<ViewGroup>(R.id.appbox_startup_tutorial_image_container)
            }
            BodyType.TEXT -> {
                view.findViewById<ViewGroup>(R.id.appbox_startup_tutorial_text_container).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.appbox_startup_tutorial_body_textview).apply {
                    setLayoutParamsByTextLength(this, this@AppboxStartupTutorialFragment.startupTutorial.bodyText.length)
                    text = this@AppboxStartupTutorialFragment.startupTutorial.bodyText
                }
                // The text container was already shown above, so the shared visibility step is
                // skipped.
                return
            }
            BodyType.URL -> {
                this@AppboxStartupTutorialFragment.startupTutorial.run {
                    view.findViewById<WebView>(R.id.appbox_startup_tutorial_webview).apply {
                        // Inside apply, the bare name would be the WebView's own client property,
                        // so the fragment's field is named explicitly. It is set before loadUrl so
                        // that errors from the first load are handled.
                        webViewClient = this@AppboxStartupTutorialFragment.webViewClient

                        loadUrl(startupTutorial.bodyUrl)
                    }
                }
            }
            else -> return
        }
        container.visibility = View.VISIBLE
    }
}
