/*
 * Builds a startup tutorial page that inflates its own layout and fills it from the
 * startupTutorial inherited from the base fragment. setUpPageData sets the footer text, then
 * reveals one of a web view, an image container or a text container, depending on the body type.
 * Other body types leave all three as the layout defines them. On the text path the body length is
 * checked before the text is set, so short bodies get centered vertically.
 */
package app.startup.tutorial

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.startup.sdk.BodyType
import jp.quavalor.appbox.startup.sdk.bodyTypeIs
import jp.quavalor.appbox.startup.ui.fragment.AppboxStartupTutorialFragment

class StartupTutorialFragment : AppboxStartupTutorialFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appbox_startup_tutorial_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * テキストの長さレイアウトを設定します。
     *
     * @param textView 設定対象のTextView
     * @param bodyTextLength テキスト文字数
     */
    override fun setLayoutParamsByTextLength(textView: TextView, bodyTextLength: Int) {
        // The threshold comes from an integer resource, so it can differ per configuration;
        // requireContext throws if the fragment is not attached.
        val maxAllowedTextLength = requireContext().resources.getInteger(R.integer.appbox_startup_tutorial_body_text_length_threshold)
        // Only shorter texts are changed. With a threshold of 100, a 40-character body gets
        // CENTER_VERTICAL, while a body of 100 or more keeps the layout's gravity. The cast
        // requires the TextView's parent to be a FrameLayout.
        if (bodyTextLength < maxAllowedTextLength) {
            val params = textView.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_VERTICAL
            // Assigning layoutParams back makes the view lay itself out again with the new
            // gravity.
            textView.layoutParams = params
        }
    }

    /**
     * ページデータを設定します。
     *
     * @param rootView ルートView
     */
    override fun setUpPageData(rootView: View) {
        val textFooter: TextView = rootView.findViewById(R.id.appbox_startup_tutorial_footer_textview)
        textFooter.text = startupTutorial.footerText
        val bodyType = startupTutorial.bodyTypeIs()
        when (bodyType) {
            BodyType.URL -> {
                val web = rootView.findViewById<WebView>(R.id.appbox_startup_tutorial_webview)
                // The base fragment's client is attached before loadUrl so that it also handles
                // the first page load.
                web.webViewClient = webViewClient
                web.loadUrl(startupTutorial.bodyUrl)
                web.visibility = View.VISIBLE
            }
            BodyType.IMAGE -> {
                val image: NetworkImageView = rootView.findViewById(R.id.appbox_startup_tutorial_body_imageview)
                image.setImageUrl(startupTutorial.bodyMediaUrl)
                val imageContainer: ViewGroup = rootView.findViewById(R.id.appbox_startup_tutorial_image_container)
                imageContainer.visibility = View.VISIBLE
            }
            BodyType.TEXT -> {
                val textBodyContainer = rootView.findViewById<ViewGroup>(R.id.appbox_startup_tutorial_text_container)
                textBodyContainer.visibility = View.VISIBLE
                val textBody: TextView = rootView.findViewById(R.id.appbox_startup_tutorial_body_textview)
                setLayoutParamsByTextLength(textBody, startupTutorial.bodyText.length)
                textBody.text = startupTutorial.bodyText
            }
            else -> {}
        }
    }

    companion object {
        const val defaultIndex: Int = 0
    }
}
