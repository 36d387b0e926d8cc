/*
 * Builds the member card menu as one text row per entry in membercardMenu and opens each entry's
 * URL in a web view activity when its row is tapped.
 */
package app.membercard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu
import jp.quavalor.appbox.membercard.ui.AppboxMembercardWebViewActivity
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardMenuFragment
import jp.quavalor.ibox.sample.ui.appbox.membercard.CustomAppboxMembercardWebViewActivity

/**
 * Membercard menu fragment
 */
class MembercardMenuFragment : AppboxMembercardMenuFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_membercard_menu_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun showMemberCardMenuWidgets() {
        val layout = rootView.findViewById<LinearLayout>(R.id.appbox_membercard_menu_layout)
        // Clearing first keeps rows from piling up if this runs more than once; with an empty menu
        // the layout is still made visible, just without rows.
        layout.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        for (menu in membercardMenu) {
            // Items are inflated with the layout as parent but not attached, so addView below
            // attaches each once, and the cast requires the item layout's root to be a TextView.
            val view = inflater.inflate(R.layout.appbox_membercard_menu_item, layout, false) as TextView
            view.text = menu.name
            // Each listener captures its own loop's menu, so a row always opens the entry it
            // shows.
            view.setOnClickListener {
                onClickMenuItem(menu)
            }
            layout.addView(view)
        }
        layout.visibility = View.VISIBLE
    }

    /**
     * メニュークリックイベント
     *
     * @param menu AppboxMembercardMenu
     */
    override fun onClickMenuItem(menu: AppboxMembercardMenu) {
        // メニューのURLの情報をWebViewActivityに渡す
        startActivity(
            Intent(
                requireContext(),
                CustomAppboxMembercardWebViewActivity::class.java
            ).putExtra(AppboxMembercardWebViewActivity.KEY_URL, menu.url)
        )
    }

    companion object {
        const val defaultIndex = 0
    }
}
