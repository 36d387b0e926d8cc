/*
 * Shows a carousel block's objects in a ViewPager2 and handles taps on them by opening a browser,
 * a WebView or a code reader. showCarousel sets up the page indicator, the page-change callback,
 * optional auto-scroll and the adapter, and passes onClickItem to the adapter as its click
 * handler. A tap first logs a tracking event. A LINK action opens its URL according to the link
 * type, and a READER action hands over to openReader. The reader's result comes back through
 * onReaderResult, then openUrlWithReaderResult builds the URL from selectedObject and clears it,
 * so a result with no selection does nothing.
 */
package app.telnefen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.viewpager2.widget.ViewPager2
import jp.co.ma_go.R
import jp.quavalor.appbox.telretor.sdk.Action
import jp.quavalor.appbox.telretor.sdk.ActionLinkType
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.sdk.actionLinkTypeOf
import jp.quavalor.appbox.telretor.sdk.actionOf
import jp.quavalor.appbox.telretor.sdk.parseUrlWithReaderResult
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorCarouselFragment
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor
import jp.quavalor.ibox.sample.ui.appbox.telretor.CustomAppboxTelretorWebViewActivity
import app.telretor.CarouselAdapter
import com.google.zxing.integration.android.IntentIntegrator

/**
 * カルーセルブロック
 */
class CarouselBlockFragment : AppboxTelretorCarouselFragment() {

    /**
     * The inflated layout must contain the view pager id that showCarousel looks up in rootView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.appbox_telretor_carousel_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showCarousel() {
        // When the block has no carouselObjects, nothing is set up: no indicator count, no
        // callback and no adapter.
        block.carouselObjects?.let { objects ->
            val viewPager = rootView.findViewById<ViewPager2>(R.id.appbox_telretor_carousel_view_pager)
            // ページ数の設定
            pageIndicator.setPageCount(objects.size)
            // カルーセルスクロール時の処理
            viewPager.registerOnPageChangeCallback(onPageChangeCallback)

            // Auto-scroll depends on a boolean resource. Its interval is read as an integer
            // resource and passed on as milliseconds.
            if (resources.getBoolean(R.bool.appbox_telretor_carousel_allow_auto_scroll)) {
                // 自動スクロールの設定
                setAutoScroll(viewPager, resources.getInteger(R.integer.appbox_telretor_carousel_autoscroll_interval).toLong())
            }

            val loop = resources.getBoolean(R.bool.appbox_telretor_carousel_allow_loop)
            // The loop flag goes to the adapter, and ::onClickItem routes each tapped object back
            // into this fragment.
            viewPager.adapter = CarouselAdapter(requireContext(), loop, objects, ::onClickItem)
        }
    }

    override fun openUrlWithReaderResult(readerResult: String) {
        // The URL comes from the selected object combined with the read text, not from the read
        // text alone.
        selectedObject?.let { selected ->
            val url = selected.parseUrlWithReaderResult(readerResult)
            // The link type comes from the selected object. Only BROWSER and WEBVIEW open anything
            // here, and every other type just clears the selection.
            when (selected.actionLinkTypeOf()) {
                ActionLinkType.BROWSER -> AppboxTelretorUtils.startActivitySafely(
                    this, Intent(Intent.ACTION_VIEW, Uri.parse(url))
                )
                ActionLinkType.WEBVIEW -> {
                    // WEBVIEW で開く
                    val webViewIntent =
                        CustomAppboxTelretorWebViewActivity.WebViewIntentLauncher.createIntent(
                            requireContext(),
                            url
                        )
                    startActivity(webViewIntent)
                }
                else -> {} // DEFAULT値 処理なし
            }
            // 選択中のオブジェクトをクリアする
            selectedObject = null
        }
    }

    override fun onClickItem(carouselObject: AppboxPublishedLayoutCarouselObject) {
        // カルーセルタップ
        AppboxTrackEventTelreTor.carouselBlockTap(
            requireContext(),
            block.layoutId,
            block.screenCode,
            block.screenPattern
        )
        // A null or empty actionUrl stops here after the tracking event, for READER actions as
        // well as LINK actions.
        carouselObject.actionUrl?.let {
            if (it.isNotEmpty()) {
                when (carouselObject.actionOf()) {
                    Action.LINK -> {
                        when (carouselObject.actionLinkTypeOf()) {
                            // BROWSER and APP both send a plain ACTION_VIEW intent, so the system
                            // picks the handler for the URL.
                            ActionLinkType.BROWSER, ActionLinkType.APP -> {
                                AppboxTelretorUtils.startActivitySafely(
                                    this, Intent(Intent.ACTION_VIEW, Uri.parse(it))
                                )
                            }
                            ActionLinkType.WEBVIEW -> {
                                val webViewIntent =
                                    CustomAppboxTelretorWebViewActivity.WebViewIntentLauncher.createIntent(
                                        requireContext(),
                                        it
                                    )
                                startActivity(webViewIntent)
                            }
                            else -> {} // DEFAULT値 処理なし
                        }
                    }
                    // The reader result does not come back here; it arrives later through
                    // onReaderResult.
                    Action.READER -> openReader(carouselObject)
                    else -> {} // DEFAULT値 処理なし
                }
            }
        }
    }

    override fun onReaderResult(activityResult: ActivityResult) {
        // ZXing gives null contents when the scan returns no value, and in that case the pending
        // selection is left as it is.
        IntentIntegrator.parseActivityResult(activityResult.resultCode, activityResult.data).contents?.let { value ->
            openUrlWithReaderResult(value)
        }
    }

    override fun openReader(carouselObject: AppboxPublishedLayoutCarouselObject) {
        super.openReader(carouselObject)
    }

    override fun setAutoScroll(viewPager: ViewPager2, intervalMillis: Long) {
        super.setAutoScroll(viewPager, intervalMillis)
    }
}
