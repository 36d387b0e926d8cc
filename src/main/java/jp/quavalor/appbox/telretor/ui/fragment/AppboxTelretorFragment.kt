/*
 * Loads a published layout for one screen code and shows a progress bar, then either an error
 * panel with a reload button or the layout's content. onViewCreated stores the root view, wires
 * the reload button and calls triggerRequest, which passes this fragment as the client's callback.
 * onComplete and onError post to the UI thread, skip the work once the fragment has no context,
 * switch the panels and hand over to onLoadResponse or onLoadError. A single tab is placed as a
 * child fragment, while several tabs go into a ViewPager2 with a TabLayout whose page changes send
 * tracking events. onResume and onPause report appear and disappear for the screen code.
 */
package jp.quavalor.appbox.telretor.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorClient
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayout
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.AppboxTelretorUiManager
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorTabPagerAdapter
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxTelretorFragment() : Fragment(), AppboxAsyncCallback<AppboxPublishedLayoutDetailResponse> {

    companion object {

        const val KEY_SCREEN_CODE = "KEY_SCREEN_CODE"
        const val KEY_IN_STORE_MESSAGE = "KEY_IN_STORE_MESSAGE"

        @JvmStatic
        fun newInstance(screenCode: String, inStoreMessage: String? = null) =
            AppboxTelretorFragment().apply {
                arguments = bundleOf(
                    KEY_SCREEN_CODE to screenCode,
                    KEY_IN_STORE_MESSAGE to inStoreMessage
                )
            }
    }

    val screenCode: String by lazy {
        // Because the value is lazy, a missing screen code does not fail when the fragment is
        // built. It throws IllegalArgumentException on first access, in onViewCreated through
        // triggerRequest or in onResume.
        requireNotNull(arguments?.getString(KEY_SCREEN_CODE)) { "スクリーンコードを指定してください" }
    }

    val inStoreMessage: String? by lazy {
        arguments?.getString(KEY_IN_STORE_MESSAGE)
    }

    lateinit var rootView: View

    /**
     * Holds the callback registered by the last successful tabbed load, so a reload can unregister
     * it first. Without this, every reload would add one more callback, and each tab switch would
     * send duplicate tab events.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * These lookups read the current rootView on each access. They must not be touched before
     * onViewCreated, or the lateinit rootView throws.
     */
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_telretor_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_telretor_error_layout)

    val viewPager: ViewPager2 get() = rootView.findViewById(R.id.appbox_telretor_tab_view_pager)
    val tabLayout: TabLayout get() = rootView.findViewById(R.id.appbox_telretor_tab_layout)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be set before initLayout and triggerRequest, because the view properties
        // read rootView.
        rootView = view
        initLayout()
        triggerRequest()
        // This runs on every onViewCreated, so the snackbar appears again whenever the view is
        // recreated.
        showInStoreMessage()
    }

    open fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_telretor_reload_button).setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, view))
            triggerRequest()
        }
    }

    open fun showInStoreMessage() {
        inStoreMessage?.let {
            Snackbar.make(rootView, it, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appbox_telretor_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Paired with disappear in onPause, so each resume/pause cycle reports one appear and one
        // disappear.
        AppboxTrackEventTelreTor.appear(requireContext(), screenCode)
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventTelreTor.disappear(requireContext(), screenCode)
    }

    override fun onError(e: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            // 画面から外れている場合は何もしない
            if (context == null) {
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
            onLoadError(e)
        }
    }

    override fun onComplete(response: AppboxPublishedLayoutDetailResponse) {
        AppboxCoreUtil.runOnUiThread {
            // 画面から外れている場合は何もしない
            if (context == null) {
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        // The result comes back through onComplete or onError, which move to the UI thread before
        // they touch any views.
        AppboxTelretorClient.getTelretorDetail(requireContext(), screenCode, this)
    }

    /**
     * レイアウトのレスポンス取得が完了した際に呼び出す
     */
    open fun onLoadResponse(response: AppboxPublishedLayoutDetailResponse) {
        val layout = response.appboxPublishedLayout
        AppboxTrackEventTelreTor.layoutFixed(
            requireContext(),
            layout.layoutId,
            layout.screenCode,
            layout.getABTestScreenPattern()
        )
        val tabs = layout.layoutJson.tabs
        // Exactly one tab is shown without a tab bar. Zero tabs or more than one go to
        // showTelretorWithTab, which returns early on zero, so the screen stays blank with both
        // panels hidden.
        if (tabs.size == 1) {
            showTelretorWithoutTab(tabs.first())
        } else {
            showTelretorWithTab(response)
        }
    }

    /**
     * レスポンス取得が失敗した場合に呼び出す
     */
    open fun onLoadError(e: AppboxError?) {
    }

    open fun showTelretorWithoutTab(tab: AppboxPublishedLayoutTab) {
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        // The commit can run from the network callback after the state has been saved.
        // allowStateLoss avoids the IllegalStateException that a normal commit would throw in that
        // case.
        childFragmentManager.commit(allowStateLoss = true) {
            replace(
                R.id.appbox_telretor_fragment,
                AppboxTelretorUiManager.getFragment(tab)
            )
        }
    }

    open fun showTelretorWithTab(response: AppboxPublishedLayoutDetailResponse) {
        val tabs = response.appboxPublishedLayout.layoutJson.tabs
        // 想定外の状態であるため何もしない
        if (tabs.isEmpty()) {
            return
        }
        // With three tabs the limit is 3, so all tab pages stay created and switching tabs does
        // not rebuild their fragments.
        viewPager.offscreenPageLimit = tabs.size
        viewPager.adapter = AppboxTelretorTabPagerAdapter(
            this,
            tabs
        )

        // The mediator takes its labels from the same tabs list the adapter was built from, so
        // position n always matches tabs[n].
        TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position ->
            tab.text = tabs[position].label
        }.attach()

        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The layout captured here is the response from this load, so after a reload the
                // events use the new layout's id and tabs.
                sendTabChangeEvent(response.appboxPublishedLayout, position)
            }
        }.also { viewPager.registerOnPageChangeCallback(it) }
    }

    open fun sendTabChangeEvent(layout: AppboxPublishedLayout, index: Int) {
        AppboxTrackEventTelreTor.tabActive(
            requireContext(),
            layout.layoutId,
            layout.screenCode,
            layout.layoutJson.tabs[index].label,
            layout.getABTestScreenPattern()
        )
    }
}
