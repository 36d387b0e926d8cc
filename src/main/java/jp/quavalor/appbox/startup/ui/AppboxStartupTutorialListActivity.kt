/*
 * Shows a paged tutorial fetched from AppboxStartupClient, then forwards to an Intent stored in
 * the launching extras. onCreate sets the click listeners, requests the list with the activity
 * itself as the callback, and registers back handling. Later, onComplete or onError runs on the UI
 * thread. If no tutorial is enabled, onComplete moves straight on; otherwise it builds the
 * ViewPager2 pages, the optional circle indicators and the footer button. The page-change
 * callback, the footer click and back handling all work from the pager's current item and
 * enabledTutorials, and viewPagerCurrentPosition remembers which indicator is drawn as selected.
 */
package jp.quavalor.appbox.startup.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStartup
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.startup.R
import jp.quavalor.appbox.startup.sdk.AppboxStartupClient
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils
import jp.quavalor.appbox.startup.sdk.enabledTutorialList
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorial
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse
import jp.quavalor.appbox.startup.ui.fragment.AppboxStartupTutorialFragment

open class AppboxStartupTutorialListActivity : AppCompatActivity(), AppboxAsyncCallback<AppboxStartupTutorialListResponse> {

    companion object {
        const val KEY_INTENT = "KEY_INTENT"

        /**
         * Wraps the Intent to start after the tutorial; if it is null, goToNextScreen only sets
         * RESULT_OK and finishes.
         */
        fun createIntent(context: Context, intent: Intent?): Intent {
            return Intent(context, AppboxStartupTutorialListActivity::class.java).apply {
                putExtra(KEY_INTENT, intent)
            }
        }
    }

    val viewPager: ViewPager2 by lazy {
        findViewById(R.id.appbox_startup_tutorial_viewpager)
    }

    /**
     * Holds one ImageView per tutorial page, in the same order as enabledTutorials; it is filled
     * only when the indicator is enabled.
     */
    var circleMarkerList: ArrayList<ImageView> = arrayListOf()

    var enabledTutorials: ArrayList<AppboxStartupTutorial> = arrayListOf()
    /**
     * Index of the indicator currently drawn as selected; it starts at 0, so the first
     * updateCircleMarker call deselects marker 0.
     */
    var viewPagerCurrentPosition = 0
    var isIndicatorEnabled = false
    val goToNextTextView: TextView by lazy {
        findViewById(R.id.appbox_startup_tutorial_footer_button)
    }
    val errorLayout: ViewGroup by lazy {
        findViewById(R.id.appbox_startup_error_layout)
    }

    /**
     * Reports a 1-based page number, so position 2 is tracked as page 3, then refreshes the
     * indicator and footer; it is registered in onLoadResponse and removed in onDestroy.
     */
    var onTutorialPageChangeCallback: ViewPager2.OnPageChangeCallback = object: ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            AppboxTrackEventStartup.tutorialPageAppear(applicationContext, position + 1)
            if (isIndicatorEnabled) {
                updateCircleMarker(position)
            }
            updateFooterButton(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_startup_tutorial_list_activity)
        setOnClickListeners()
        triggerTutorialRequest()
        initBackPressed()
    }

    open fun initBackPressed() {
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackKeyPressed()
            }
        })
    }

    /**
     * Position must be a valid index into enabledTutorials. With 3 tutorials, position 2 is last
     * and gets the finish styling, while positions 0 and 1 get the next styling.
     */
    open fun updateFooterButton(position: Int) {
        goToNextTextView.text = enabledTutorials[position].buttonText
        if (position == enabledTutorials.size - 1) {
            goToNextTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.appbox_startup_tutorial_footer_button_text_last))
            goToNextTextView.setBackgroundResource(R.drawable.appbox_startup_bg_finish_button)
        } else {
            goToNextTextView.setTextColor(ContextCompat.getColor(applicationContext, R.color.appbox_startup_tutorial_footer_button_text))
            goToNextTextView.setBackgroundResource(R.drawable.appbox_startup_bg_next_button)
        }
    }

    /**
     * Appends an unselected marker with horizontal margins to both the indicator row and
     * circleMarkerList, so calling this in index order keeps markers aligned with pages.
     */
    open fun addCircleMarker(index: Int) {
        val circle = ImageView(this).apply {
            setImageResource(R.drawable.appbox_startup_shape_circle_unselected)
            val padding = resources.getDimensionPixelSize(R.dimen.appbox_startup_tutorial_indicator_item_horizontal_margin)
            layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(padding, 0, padding, 0)
            }
            id = index
        }
        findViewById<LinearLayout>(R.id.appbox_startup_tutorial_page_indicator).addView(circle)
        circleMarkerList.add(circle)
    }

    open fun goToNextScreen() {
        intent.getParcelableExtra<Intent?>(KEY_INTENT)?.let {
            startActivity(it)
        }
        setResult(AppCompatActivity.RESULT_OK)
        finish()
    }

    /**
     * Clears the old marker first, then highlights the new one. When both indexes are equal, the
     * selected drawable is applied last and wins. Moving from 1 to 2 unselects marker 1, selects
     * marker 2 and records 2.
     */
    fun updateCircleMarker(position: Int) {
        circleMarkerList[viewPagerCurrentPosition].setImageResource(R.drawable.appbox_startup_shape_circle_unselected)

        circleMarkerList[position].setImageResource(R.drawable.appbox_startup_shape_circle_selected)

        viewPagerCurrentPosition = position
    }

    override fun onDestroy() {
        viewPager.unregisterOnPageChangeCallback(onTutorialPageChangeCallback)
        super.onDestroy()
    }

    /**
     * On the first page, back closes the activity without setting a result or starting the
     * forwarded Intent; on later pages it steps back one page.
     */
    open fun onBackKeyPressed() {
        if (viewPager.currentItem == 0) {
            finish()
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun onComplete(response: AppboxStartupTutorialListResponse) {
        // Ignores responses that arrive after the activity is destroyed, so late callbacks do not
        // touch its views.
        if (isDestroyed) {
            return
        }
        // View work goes to the UI thread; runOnUiThread runs it at once when the call is already
        // there.
        runOnUiThread {
            if (response.enabledTutorialList().isEmpty()) {
                // 有効なチュートリアルがない場合
                goToNextScreen()
                return@runOnUiThread
            }
            isIndicatorEnabled = response.isIndicatorEnabled
            // Must be set before onLoadResponse, because the adapter and the marker count are
            // built from it.
            enabledTutorials = response.enabledTutorialList()
            onLoadResponse(response.offset)
        }
    }

    /**
     * Builds the pages from enabledTutorials, adds one marker per page or hides the indicator row,
     * then optionally jumps to the offset page. INVISIBLE keeps the row's space in the layout.
     */
    open fun onLoadResponse(offset: Int?) {
        viewPager.registerOnPageChangeCallback(onTutorialPageChangeCallback)
        viewPager.setAdapter(ScreenSlidePagerAdapter(this, enabledTutorials))
        if (isIndicatorEnabled) {
            for (idx in 0 until enabledTutorials.size) {
                addCircleMarker(idx)
            }
        } else {
            findViewById<LinearLayout>(R.id.appbox_startup_tutorial_page_indicator).visibility =
                View.INVISIBLE
        }
        // The offset is used as a page index and is reached by a smooth scroll. If the pager is
        // not yet attached, a one-shot listener waits for attachment, removes itself, then
        // scrolls.
        if (offset != null) {
            val intValue = offset
            val pager = viewPager
            // ウィンドウにアタッチされてから初期位置へ移動する
            if (ViewCompat.isAttachedToWindow(pager)) {
                pager?.setCurrentItem(intValue, true)
            } else {
                pager?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        pager?.removeOnAttachStateChangeListener(this)
                        viewPager?.setCurrentItem(intValue, true)
                    }

                    override fun onViewDetachedFromWindow(v: View) {}
                })
            }
        }
    }

    /**
     * Shows the error layout; its reload button hides it again and repeats the request.
     */
    override fun onError(appboxError: AppboxError) {
        if (isDestroyed) {
            return
        }
        runOnUiThread {
            errorLayout.visibility = View.VISIBLE
        }
    }

    open fun setOnClickListeners() {
        goToNextTextView.setOnClickListener {
            // Hands the activity and the clicked view to EventAction before the click is handled.
            EventAction.setLambdaAction(arrayOf<Any?>(this, it))
            // On the last page the click saves a tutorial view count and forwards; otherwise it
            // advances one page.
            if (viewPager.currentItem == enabledTutorials.size - 1) {
                AppboxStartupUtils.saveTutorialViewCount(applicationContext)
                goToNextScreen()
            } else {
                viewPager.currentItem = viewPager.currentItem + 1
            }
        }
        findViewById<Button>(R.id.appbox_startup_reload_button).setOnClickListener {
            EventAction.setLambdaAction(arrayOf<Any?>(this, it))
            errorLayout.visibility = View.GONE
            triggerTutorialRequest()
        }
    }

    open fun triggerTutorialRequest() {
        // The activity is the callback, so the result returns through onComplete or onError.
        AppboxStartupClient.getTutorialList(applicationContext, this)
    }

    /**
     * Creates one AppboxStartupTutorialFragment per tutorial in list order, so page positions
     * match enabledTutorials indices.
     */
    open class ScreenSlidePagerAdapter(fragmentActivity: FragmentActivity, val tutorialList: ArrayList<AppboxStartupTutorial>) :
        FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int =
            tutorialList.size

        override fun createFragment(position: Int): Fragment =
            AppboxStartupTutorialFragment.newInstance(tutorialList[position])

    }
}
