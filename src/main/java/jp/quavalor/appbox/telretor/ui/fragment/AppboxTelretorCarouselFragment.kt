/*
 * A Fragment that shows a block's carousel objects in a ViewPager2 with a page indicator, with
 * auto-scroll and looping switched on or off by resource values. newInstance puts the block into
 * the arguments, and the lazy block property reads it back. onViewCreated assigns rootView and
 * then calls showCarousel, so pageIndicator and showCarousel can only be used after that point. A
 * tap logs a tracking event and then opens the URL in a browser, another app or the WebView
 * activity. For a reader action, the tap instead launches a scan intent, and the scanned contents
 * and selectedObject together decide which URL opens.
 */
package jp.quavalor.appbox.telretor.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager2.widget.ViewPager2
import com.google.zxing.integration.android.IntentIntegrator
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.Action
import jp.quavalor.appbox.telretor.sdk.ActionLinkType
import jp.quavalor.appbox.telretor.sdk.actionLinkTypeOf
import jp.quavalor.appbox.telretor.sdk.actionOf
import jp.quavalor.appbox.telretor.sdk.parseUrlWithReaderResult
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.ui.AppboxTelretorWebViewActivity
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorCarouselAdapter
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogPageIndicator
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor

/**
 * カルーセルタイプのFragmentです。
 */
open class AppboxTelretorCarouselFragment : Fragment() {

    companion object {
        const val KEY_BLOCK = "KEY_BLOCK"

        /**
         * インスタンスを生成します。
         *
         * @param block フリーレイアウトのブロック情報
         */
        @JvmStatic
        fun newInstance(block: AppboxPublishedLayoutBlock): AppboxTelretorCarouselFragment {
            // Storing the block as a Parcelable in the arguments lets the fragment rebuild it
            // after the system recreates it.
            return AppboxTelretorCarouselFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_BLOCK, block)
                }
            }
        }
    }

    /** ページインジケーター */
    val pageIndicator: AppboxCatalogPageIndicator get() = rootView.findViewById(R.id.appbox_telretor_pageIndicator)
    /** ViewPager2のページ移動のイベントコールバック */
    val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            val count = block.carouselObjects?.size ?: 0
            // A looping adapter gives positions beyond the item count, so the position is wrapped.
            // For example, with 3 items, position 7 lights page 1. With no items, the raw position
            // is passed through.
            pageIndicator.setSelectedPage(if (count > 0) position % count else position)
        }
    }
    /** ルートビュー */
    lateinit var rootView: ViewGroup
    /** ブロック情報 */
    val block: AppboxPublishedLayoutBlock by lazy {
        // Throws if the fragment was created without the block in its arguments, which newInstance
        // always supplies.
        arguments?.getParcelable<AppboxPublishedLayoutBlock>(KEY_BLOCK) ?: throw IllegalArgumentException("ブロック情報が付与されていません")
    }
    /** 選択したブロック */
    open var selectedObject: AppboxPublishedLayoutCarouselObject? = null
    /** 記事リーダーからの結果を受け取るランチャー */
    open val startReaderForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The launcher is registered while the fragment is being constructed, because the Activity
        // Result API requires registration before the CREATED state. Every result is handed to
        // onReaderResult.
        onReaderResult(it)
    }

    /**
     * ViewをInflateする。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_telretor_carousel_fragment, container, false)
    }

    /**
     * [View]の初期化を行う。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as ViewGroup

        showCarousel()
    }

    /**
     * タップアクションのイベントを発生させます。
     *
     * @param obj 選択したオブジェクト情報。
     */
    open fun onClickItem(obj: AppboxPublishedLayoutCarouselObject) {
        // The tap is tracked before the URL check, so it is logged even when nothing ends up
        // opening.
        AppboxTrackEventTelreTor.carouselBlockTap(requireContext(), block.layoutId, block.screenCode, block.screenPattern)

        val actionUrl = obj.actionUrl
        if (actionUrl.isNullOrEmpty()) {
            return
        }
        // READER ignores the link type. LINK opens BROWSER or APP targets with ACTION_VIEW through
        // startActivitySafely and WEBVIEW targets in the in-app activity. Any other combination
        // does nothing.
        when (obj.actionOf()) {
            Action.READER -> openReader(obj)
            Action.LINK -> when (obj.actionLinkTypeOf()) {
                ActionLinkType.BROWSER, ActionLinkType.APP -> {
                        AppboxTelretorUtils.startActivitySafely(
                            this,
                            Intent(Intent.ACTION_VIEW, Uri.parse(obj.actionUrl))
                        )
                    }
                ActionLinkType.WEBVIEW -> startActivity(AppboxTelretorWebViewActivity.createIntent(requireContext(), obj.actionUrl))
                else -> {}
                }
            else -> {}
        }
    }

    /**
     * カルーセルビューを表示します。
     */
    open fun showCarousel() {
        // If the block has no carousel objects, the method returns early, leaving the pager
        // without an adapter and the indicator without a page count.
        val list = block.carouselObjects ?: return
        val viewPager2 = rootView.findViewById<ViewPager2>(R.id.appbox_telretor_carousel_view_pager)

        pageIndicator.setPageCount(list.size)
        viewPager2.registerOnPageChangeCallback(onPageChangeCallback)

        // Auto-scroll and looping are both read from resources, so they can change per resource
        // configuration without code changes.
        val allowAutoScroll = resources.getBoolean(R.bool.appbox_telretor_carousel_allow_auto_scroll)
        if (allowAutoScroll) {
            val autoscrollInterval = resources.getInteger(R.integer.appbox_telretor_carousel_autoscroll_interval)
            setAutoScroll(viewPager2, autoscrollInterval.toLong())
        }

        val allowLoop = resources.getBoolean(R.bool.appbox_telretor_carousel_allow_loop)
        // The indicator's modulo in onPageChangeCallback relies on the adapter wrapping positions
        // when allowLoop is true.
        viewPager2.adapter = AppboxTelretorCarouselAdapter(requireContext(), allowLoop, list, ::onClickItem)
    }

    /**
     * スライドを自動的に行います。
     *
     * @param vp [ViewPager2]
     * @param interval スライド間隔(ミリ秒)
     */
    open fun setAutoScroll(vp: ViewPager2, interval: Long) {
        // The no-argument Handler binds to the looper of the current thread, here the main thread,
        // so delayed page changes run on the UI thread.
        val handler = Handler()
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Removing every pending post when the view is destroyed stops a delayed
                // setCurrentItem from running against a destroyed pager.
                handler.removeCallbacksAndMessages(null)
            }
        })
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (ViewPager2.SCROLL_STATE_DRAGGING == state) {
                    // Runnables posted with postDelayed carry a what of 0, so this call drops the
                    // pending advance.
                    handler.removeMessages(0) //ユーザー操作時は自動スクロールを停止
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each selection schedules a move to the next position after the interval. For
                // example, with an interval of 3000, selecting page 2 moves the pager to page 3
                // three seconds later, which in turn schedules page 4.
                handler.postDelayed(
                    {
                        vp.setCurrentItem(position + 1)
                    },
                    interval
                )
            }
        })
    }

    /**
     * 記事リーダーを開く。
     *
     * @param carouselObject 選択した[AppboxPublishedLayoutCarouselObject]
     */
    open fun openReader(carouselObject: AppboxPublishedLayoutCarouselObject) {
        // The object is stored before launching because the result arrives later through the
        // launcher, and openUrlWithReaderResult needs to know which object was tapped.
        selectedObject = carouselObject
        startReaderForResult.launch(IntentIntegrator(requireActivity()).createScanIntent())
    }

    /**
     * ReaderResultを受け取った際の処理
     *
     * @param activityResult 記事リーダーの結果情報
     */
    open fun onReaderResult(activityResult: ActivityResult) {
        // A cancelled scan or an empty result yields null contents and returns here, which leaves
        // selectedObject set.
        val readerResult = IntentIntegrator.parseActivityResult(activityResult.resultCode, activityResult.data).contents ?: return
        openUrlWithReaderResult(readerResult)
    }

    /**
     * 記事リーダーからの結果を使ってURLを開く
     *
     * @param readerResult 記事リーダーの結果
     */
    open fun openUrlWithReaderResult(readerResult: String) {
        // With no stored object, the result is ignored.
        selectedObject?.let {
            val url = it.parseUrlWithReaderResult(readerResult)

            // Only BROWSER and WEBVIEW open anything here. The APP link type falls through to do
            // nothing.
            when (it.actionLinkTypeOf()) {
                ActionLinkType.BROWSER -> {
                    AppboxTelretorUtils.startActivitySafely(
                        this,
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    )
                }
                ActionLinkType.WEBVIEW -> {
                    startActivity(AppboxTelretorWebViewActivity.createIntent(requireContext(), url))
                }
                else -> {}
            }
            // The selection is cleared after one use, so a later result cannot reuse this object.
            selectedObject = null
        }
    }
}
