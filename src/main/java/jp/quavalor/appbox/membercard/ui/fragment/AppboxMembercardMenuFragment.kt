/*
 * Shows member card menu entries as tappable text rows, and tapping a row opens that entry's URL
 * in a web view screen. newInstance stores the list in the arguments. The lazy membercardMenu
 * reads it back on first use, and onViewCreated keeps the root view and then builds one row per
 * entry. A tap goes through the companion's handleMenuItemClick, which registers the fragment,
 * item and view with EventAction, runs the overridable onClickMenuItem and then records a tap
 * event with the item's name.
 */
package jp.quavalor.appbox.membercard.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventMembercard
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu
import jp.quavalor.appbox.membercard.ui.AppboxMembercardWebViewActivity
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * 会員カード機能のサブメニュー画面Fragment。
 *
 * [LinearLayout]で[AppboxMembercardMenu]からメニューを表示する。
 */
open class AppboxMembercardMenuFragment : Fragment() {

    /**
     * Assigned only in onViewCreated, so calling showMemberCardMenuWidgets before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    /**
     * Read from the arguments on first access and cached after that; absent arguments or a missing
     * KEY_MENU entry make requireNotNull throw IllegalArgumentException.
     */
    val membercardMenu: ArrayList<AppboxMembercardMenu> by lazy {
        requireNotNull(arguments?.getParcelableArrayList<AppboxMembercardMenu>(KEY_MENU)) {
            "メニューが付与されていません"
        }
    }

    companion object {
        fun newInstance(menuList: ArrayList<AppboxMembercardMenu>) = AppboxMembercardMenuFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList(KEY_MENU, menuList) }
        }

        const val KEY_MENU = "KEY_MENU"

        private fun handleMenuItemClick(
            ctx: AppboxMembercardMenuFragment,
            menuItem: AppboxMembercardMenu,
            hook: View,
        ) {
            EventAction.setLambdaAction(
                arrayOf(
                    ctx,
                    menuItem,
                    hook,
                ),
            )
            // The tap event is sent only after onClickMenuItem returns, so an override that throws
            // skips tracking; requireContext throws if the fragment is already detached.
            ctx.onClickMenuItem(menuItem)
            AppboxTrackEventMembercard.menuTap(ctx.requireContext(), menuItem.name)
        }
    }

    /**
     * 画面のレイアウトを作成する処理。
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.appbox_membercard_menu_fragment, container, false)

    /**
     * Viewの作成後にもろもろ実行する。
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        showMemberCardMenuWidgets()
    }

    /**
     * メニューのItemを選択したときのコールバック関数。
     */
    open fun onClickMenuItem(menu: AppboxMembercardMenu) {
        val context = requireContext()
        startActivity(AppboxMembercardWebViewActivity.createIntent(context, menu.url))
    }

    /**
     * LinearLayout内にWidgetを追加する。
     *
     * Widgetにタップイベントを追加して、LinearLayout内にWidgetを追加したら、LinearLayoutの表示状態はVISIBLEに変更する。
     */
    open fun showMemberCardMenuWidgets() {
        val membercardMenuLayout = rootView.findViewById<LinearLayout>(R.id.appbox_membercard_menu_layout)
        // Clearing first means a second call rebuilds the rows instead of appending duplicates.
        membercardMenuLayout.removeAllViews()
        val inflater = LayoutInflater.from(requireContext())
        for (menu in membercardMenu) {
            // Inflated without attaching so the parent's layout params apply; the item layout's
            // root must be a TextView or the cast throws.
            val tv = inflater.inflate(R.layout.appbox_membercard_menu_item, membercardMenuLayout, false) as TextView
            tv.text = menu.name

            tv.setOnClickListener { view ->
                handleMenuItemClick(
                    this,
                    menu,
                    view,
                )
            }
            membercardMenuLayout.addView(tv)
        }
        // An empty menu list still reaches this line, leaving a visible but empty layout.
        membercardMenuLayout.visibility = View.VISIBLE
    }
}
