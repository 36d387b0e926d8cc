/*
 * Loads the published layout for a screen and shows it either as a single tab's content or as a
 * tab bar with a pager. newInstance stores the screen code and in-store message in the arguments.
 * When the layout arrives, onComplete posts it to the UI thread, and onLoadResponse logs a
 * tracking event and branches on the tab count. The reload button repeats the request.
 * pageChangeCallback is kept across calls, so showing tabs again replaces the earlier listener
 * instead of adding another.
 */
package app.telnefen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.telretor.sdk.LayoutKind
import jp.quavalor.appbox.telretor.sdk.getLayoutKind
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorFragment
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import app.telretor.LayoutTabPagerAdapter
import jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable

/**********************************************************************************************************************
 *
 * 表示対象のテナントやアプリに合わせて [AppboxTelretorFragment] を継承し内容を編集してください.
 *
 * 表示データは下記に従って表示されます
 *
 * 1. tabのパターン
 *
 *    ・タブ数が1つ以外の場合.
 *
 * 2. タブ無しパターン
 *
 *    ・タブ数が1つの場合はタブが表示されない.
 *
 *    -ノーマルの場合
 *
 *    -HTMLの場合
 *
 **********************************************************************************************************************/
class TelretorFragment : AppboxTelretorFragment() {

    companion object {
        /**
         * A null inStoreMessage is stored as a null string under its key.
         */
        fun newInstance(screenCode: String, inStoreMessage: String?): TelretorFragment {
            val fragment = TelretorFragment()
            val args = Bundle()
            args.putString("KEY_SCREEN_CODE", screenCode)
            args.putString("KEY_IN_STORE_MESSAGE", inStoreMessage)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holding the current callback lets showTelretorWithTab unregister it first. Without this,
     * each new call would add a listener and send duplicate tab change events.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.appbox_telretor_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    // データの読み込みに失敗した場合の処理
    override fun onLoadError(error: AppboxError?) {
        super.onLoadError(error)
    }

    override fun onError(error: AppboxError?) {
        super.onError(error)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    /**
     * リロードボタンを押した時に呼び出されるメソッドを記載する
     */
    override fun initLayout() {
        // rootView must already hold the inflated reload button when initLayout runs.
        rootView.findViewById<Button>(R.id.appbox_telretor_reload_button).setOnClickListener { onReloadClick(it) }
    }

    /**
     * リロードボタンを押した時に呼び出されるメソッドリスナ
     * リロードボタンを押した時の処理を記載する
     */
    fun onReloadClick(view: View) {
        // The fragment and the tapped view are handed to EventAction before the layout is
        // requested again.
        EventAction.setLambdaAction(arrayOf<Any>(this, view))
        super.triggerRequest()
    }

    /**
     * レイアウトの取得完了時, UIスレッドで応答を処理する.
     */
    override fun onComplete(layout: AppboxPublishedLayoutDetailResponse) {
        // The response is moved to the UI thread because onLoadResponse touches views and
        // fragments; the progress bar and the error layout are hidden first.
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 25, layout))
    }

    /**
     * フリーレイアウトの取得に成功した際の処理.
     */
    override fun onLoadResponse(layout: AppboxPublishedLayoutDetailResponse) {
        // レイアウト - 表示
        layout.appboxPublishedLayout.apply {
            this.let { layout ->
                AppboxTrackEventTelreTor.layoutFixed(
                    requireContext(),
                    layout.layoutId,
                    layout.screenCode,
                    layout.screenPattern
                )
            }

            // Exactly one tab shows without a tab bar. Any other count, including zero, goes to
            // the tabbed branch, which returns early when there are no tabs. For example, three
            // tabs give a pager with three pages.
            if (this.layoutJson.tabs.size == 1) {
                // タブ無し
                showTelretorWithoutTab(this.layoutJson.tabs.first())
            } else {
                // タブ有り
                showTelretorWithTab(layout)
            }
        }
    }

    override fun showInStoreMessage() {
        super.showInStoreMessage()
    }

    override fun showTelretorWithoutTab(tab: AppboxPublishedLayoutTab) {
        // The pager and tab bar are hidden so that only the single tab's content is visible.
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        // allowStateLoss keeps this commit from throwing if the response arrives after the state
        // has been saved.
        childFragmentManager.commit(allowStateLoss = true) {
            // With no else branch, this when must cover both NORMAL and HTML.
            val fragment: Fragment = when (tab.getLayoutKind()) {
                LayoutKind.NORMAL -> TabBlocksFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("TAB_CONTENT", tab)
                    }
                }
                // A tab with no html passes a null URL to the web view fragment.
                LayoutKind.HTML -> CustomWebViewFragment.newInstance(tab.html?.url)
            }
            // replace swaps out whatever an earlier load put in this container.
            replace(R.id.appbox_telretor_fragment, fragment)
        }
    }

    override fun showTelretorWithTab(layout: AppboxPublishedLayoutDetailResponse) {
        val tabs = layout.appboxPublishedLayout.layoutJson.tabs
        if (tabs.isEmpty()) return

        // タブ - ViewPager のオフスクリーンページ設定
        viewPager.offscreenPageLimit = tabs.size

        // タブ - アダプタの設定
        viewPager.adapter = LayoutTabPagerAdapter(this, tabs)

        // タブ - TabLayout と ViewPager2 を連結
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabs[position].label
        }.attach()

        // ViewPager のページ移動時の処理
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        // Each selected page sends a tab change event for the layout with the new position.
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // タブ変更時イベント
                sendTabChangeEvent(layout.appboxPublishedLayout, position)
            }
        }.also { viewPager.registerOnPageChangeCallback(it) }
    }
}
