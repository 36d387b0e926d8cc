/*
 * Hosts the SDK's startup tutorial screen. It requests the tutorial list, and if no tutorial is
 * enabled it skips straight to the next screen; otherwise it pages through one fragment per
 * tutorial in a ViewPager2. The response handler stores the indicator flag and the enabled
 * tutorials on inherited fields before onLoadResponse runs, because the adapter, the indicator
 * markers and the footer button all read them. The Next button advances one page, and on the last
 * page it saves the view count and leaves. Reload hides the error layout and sends the request
 * again.
 */
package jp.quavalor.ibox.sample.ui.appbox.startup

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.doOnAttach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils
import jp.quavalor.appbox.startup.sdk.enabledTutorialList
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorial
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse
import jp.quavalor.appbox.startup.ui.AppboxStartupTutorialListActivity

import app.startup.tutorial.StartupTutorialFragment

class CustomAppboxStartupTutorialListActivity : AppboxStartupTutorialListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initBackPressed() {
        super.initBackPressed()
    }

    override fun onBackKeyPressed() {
        super.onBackKeyPressed()
    }

    override fun goToNextScreen() {
        super.goToNextScreen()
    }

    override fun triggerTutorialRequest() {
        super.triggerTutorialRequest()
    }

    override fun onError(appboxError: AppboxError) {
        super.onError(appboxError)
    }

    override fun onComplete(response: AppboxStartupTutorialListResponse) {
        // The result can arrive after the activity is gone, so it is dropped rather than touching
        // destroyed views.
        if (isDestroyed) return

        // runOnUiThread runs the block at once on the main thread, or posts it there from any
        // other thread, so the ViewPager work below always happens on the UI thread.
        runOnUiThread {
            handleTutorialResponse(response)
        }
    }

    private fun handleTutorialResponse(response: AppboxStartupTutorialListResponse) {
        // An empty enabled list leaves without saving a tutorial view count, unlike finishing the
        // pages in onNextClick.
        if (response.enabledTutorialList().isEmpty())
            super.goToNextScreen()
        else
            with(response) {
                // Inside with(response) a bare isIndicatorEnabled means the response's property,
                // so the activity's field needs the qualified this.
                this@CustomAppboxStartupTutorialListActivity.isIndicatorEnabled = isIndicatorEnabled
                enabledTutorials = enabledTutorialList()
                // offset is the page to open first; a null offset leaves the pager on page 0.
                onLoadResponse(offset)
            }
    }

    override fun onLoadResponse(page: Int?) {
        viewPager.registerOnPageChangeCallback(onTutorialPageChangeCallback)
        // The adapter gets the same list object that updateFooterButton and onNextClick index
        // into, so page positions and list indices match.
        viewPager.adapter = TutorialPagerAdapter(this, enabledTutorials)

        // Add an indicator marker for each tutorial page
        if (isIndicatorEnabled) {
            for ((index, _) in enabledTutorials.withIndex())
                addCircleMarker(index)
        }
        else {
            findViewById<LinearLayout>(R.id.appbox_startup_tutorial_page_indicator).visibility = View.INVISIBLE
        }

        // doOnAttach runs at once if the pager is already attached and otherwise waits for
        // attachment, so the jump is not lost on a pager that is not yet in the window.
        page?.let { pageIndex ->
            viewPager.doOnAttach {
                viewPager.setCurrentItem(pageIndex, true)
            }
        }
    }

    /**
     * position must be in 0 until enabledTutorials.size. With 3 tutorials, positions 0 and 1 get
     * the next style and position 2 gets the finish style.
     */
    override fun updateFooterButton(position: Int) {
        with(goToNextTextView) {
            text = enabledTutorials[position].buttonText
            if (position == enabledTutorials.size - 1) {
                setTextColor(ContextCompat.getColor(applicationContext, R.color.appbox_startup_tutorial_footer_button_text_last))
                setBackgroundResource(R.drawable.appbox_startup_bg_finish_button)
            }
            else {
                setTextColor(ContextCompat.getColor(applicationContext, R.color.appbox_startup_tutorial_footer_button_text))
                setBackgroundResource(R.drawable.appbox_startup_bg_next_button)
            }
        }
    }

    /**
     * Markers are added in page order, so the marker for page i sits at index i in both the
     * indicator layout and circleMarkerList, and its view id is also i.
     */
    override fun addCircleMarker(i: Int) {
        with(ImageView(this@CustomAppboxStartupTutorialListActivity)) {
            setImageResource(R.drawable.appbox_startup_shape_circle_unselected)

            val margin = (resources
                .getDimensionPixelSize(R.dimen.appbox_startup_tutorial_indicator_item_horizontal_margin))
            layoutParams =
                LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply { setMargins(margin, 0, margin, 0) }

            id = i
            this@CustomAppboxStartupTutorialListActivity
                .findViewById<LinearLayout>(R.id.appbox_startup_tutorial_page_indicator).addView(this)
            circleMarkerList.add(this)
        }
    }

    /**
     * FragmentStateAdapter builds each page's fragment on demand from its position. The tutorial
     * goes to StartupTutorialFragment as a Parcelable under "KEY_TUTORIAL".
     */
    class TutorialPagerAdapter(fragmentActivity: FragmentActivity,
                               private val tutorialList: ArrayList<AppboxStartupTutorial>) :
        FragmentStateAdapter(fragmentActivity) {

        override fun getItemCount(): Int {
            return tutorialList.size
        }

        override fun createFragment(position: Int): Fragment {
            val tutorial = tutorialList[position]
            return StartupTutorialFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_TUTORIAL", tutorial)
                }
            }
        }
    }

    override fun setOnClickListeners() {
        goToNextTextView.setOnClickListener { onNextClick(it) }
        findViewById<Button>(R.id.appbox_startup_reload_button)
            .setOnClickListener { onReloadClick(it) }
    }

    /**
     * With 3 tutorials, a click on page 1 moves to page 2, and a click on page 2 saves the view
     * count and goes to the next screen.
     */
    fun onNextClick(view: View) {
        if (viewPager.getCurrentItem() == enabledTutorials.size - 1) {
            AppboxStartupUtils.saveTutorialViewCount(applicationContext)
            super.goToNextScreen()
        }
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1)
    }

    /**
     * The new result comes back through onComplete or onError, the same way the first request's
     * result does.
     */
    private fun onReloadClick(view: View) {
        errorLayout.visibility = View.GONE
        super.triggerTutorialRequest()
    }
}
