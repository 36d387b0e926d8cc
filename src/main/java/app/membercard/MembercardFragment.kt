/*
 * Shows a member card screen that first checks for an application token, then loads the card, then
 * the card menu, and finally places both into child fragments. A request chain runs from
 * triggerMembercardRequest to triggerMembercardMenuRequest, and the card stored by the first
 * callback is read later by showMemberCardWidgets. The widgets are shown only after the menu has
 * loaded too. Failures end in one of two error states. An unauthorized card response, or a missing
 * token, leads to the login error view with an optional re-login button. Any other failure goes to
 * onLoadError. The Factory packs the display options into the arguments bundle under string keys.
 */
package app.membercard

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenuResponse
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardResponse
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiManager
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardFragment

class MembercardFragment : AppboxMembercardFragment() {

    /**
     * Builds the fragment with its six display options in the arguments. A null barcodeType is
     * stored as a null string entry rather than being left out.
     */
    object Factory {
        @JvmStatic
        fun newInstance(
            barcodeType: String?,
            showRank: Boolean,
            showBarcode: Boolean,
            showCode: Boolean,
            showPoint: Boolean,
            showMenu: Boolean
        ): MembercardFragment {
            return MembercardFragment().apply {
                arguments = Bundle().apply {
                    putString("KEY_BARCODE_TYPE", barcodeType)
                    putBoolean("KEY_SHOW_RANK", showRank)
                    putBoolean("KEY_SHOW_BARCODE", showBarcode)
                    putBoolean("KEY_SHOW_CODE", showCode)
                    putBoolean("KEY_SHOW_POINT", showPoint)
                    putBoolean("KEY_SHOW_MENU", showMenu)
                }
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_membercard_fragment, container, false)
    }

    /**
     * Without a token no network request is made and the login error view is shown straight away.
     */
    override fun initialize() {
        if (AppboxCoreUtil.getApplicationToken(requireContext()) == null) {
            loginError()
        } else {
            triggerMembercardRequest()
        }
    }

    override fun getMembercardApiParameters(): Map<String, String>? = null

    /**
     * The progress bar stays visible until loginError hides it or the menu request completes
     * successfully.
     */
    override fun triggerMembercardRequest() {
        progressBar.visibility = View.VISIBLE

        AppboxMembercardClient.getMembercard(
            requireContext(), null,
            object : AppboxAsyncCallback<AppboxMembercardResponse> {
                override fun onError(error: AppboxError) {
                    // A null context means the fragment is no longer attached, so the result is
                    // dropped instead of touching views.
                    if (context == null) return
                    // Only the unauthorized error code leads to the login view; every other error
                    // goes to the generic load error path.
                    if (error.code == AppboxError.ErrorType.UnAuthorizedError.code) {
                        loginError()
                    } else onLoadError()
                }

                override fun onComplete(response: AppboxMembercardResponse) {
                    if (context == null) return
                    // The card must be stored before the menu request starts, because
                    // showMemberCardWidgets reads it once the menu has arrived.
                    membercard = response.membercard
                    triggerMembercardMenuRequest()
                }
            }
        )
    }

    override fun loginError() {
        // Runs on the UI thread because it is reached from the request callback as well as from
        // initialize.
        AppboxCoreUtil.runOnUiThread {
            progressBar.visibility = View.GONE
            setLoginErrorWidgets()
        }
    }

    override fun onPause() {
        // Always call superclass
        super.onPause()
    }

    override fun onResume() {
        // Always call superclass
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Always call superclass
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onLoadError() {
        super.onLoadError()
    }

    override fun setErrorWidgets() {
        errorTitle.let {
            it.text = this@MembercardFragment.getString(R.string.appbox_membercard_loading_error)
        }
        errorLayout.visibility = View.VISIBLE
        reloadButton.let {
            it.text = this@MembercardFragment.getString(R.string.appbox_membercard_reload)
            // Reload restarts the whole chain from the card request, not only the menu request.
            it.setOnClickListener { _: View? -> triggerMembercardRequest() }
            it.visibility = View.VISIBLE
        }
    }

    override fun setLoginErrorWidgets() {
        // あらかじめ設定された UI のリソースを使用して表示
        errorTitle.let {
            it.text = this@MembercardFragment.getString(R.string.appbox_membercard_login_error)
        }
        errorLayout.visibility = View.VISIBLE

        // ログイン用の Intent があるかないかでボタンの表示を変更
        val intent = AppboxMembercardUiManager.getLoginIntent(requireContext())
        // With no login intent available, the button is hidden and the user has no in-screen way
        // to recover.
        if (intent == null) {
            reloadButton.visibility = View.GONE
        } else {
            reloadButton.let {
                it.text = this@MembercardFragment.getString(R.string.appbox_membercard_re_login)
                it.setOnClickListener {
                    startLogin(intent)
                }
                it.visibility = View.VISIBLE
            }
        }
    }


    override fun startLogin(intent: Intent) {
        super.startLogin(intent)
    }

    override fun triggerMembercardMenuRequest() {
        AppboxMembercardClient.getMembercardMenu(
            requireContext(),
            object : AppboxAsyncCallback<AppboxMembercardMenuResponse> {
                override fun onError(error: AppboxError) {
                    // Unlike the card request, any menu error, including an unauthorized one, goes
                    // to the generic load error view.
                    if (context == null) return
                    onLoadError()
                }

                override fun onComplete(response: AppboxMembercardMenuResponse) {
                    val membercardMenu = response.menu
                    this@MembercardFragment.membercardMenu = membercardMenu
                    // The menu is stored before the card and menu widgets are shown on the UI thread.
                    AppboxCoreUtil.runOnUiThread {
                        // The fragment may have been detached between the callback and the
                        // UI-thread run, so the views are left untouched then.
                        if (context == null) return@runOnUiThread
                        progressBar.visibility = View.GONE
                        errorLayout.visibility = View.GONE
                        showMemberCardWidgets()
                        showMemberCardMenuWidgets()
                    }
                }
            }
        )
    }

    override fun showMemberCardMenuWidgets() {
        // When showMenu is false, the menu container is left as it is and the loaded menu is not
        // shown.
        if (showMenu) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val membercardMenu = membercardMenu
            transaction.apply {
                replace(
                    R.id.appbox_membercard_menu_fragment,
                    MembercardMenuFragment().apply {
                        arguments = Bundle().apply {
                            putParcelableArrayList("KEY_MENU", membercardMenu)
                        }
                    }
                )
                // commitAllowingStateLoss avoids an exception when the callback lands after the
                // state has been saved, but the transaction may then be lost on restore.
                commitAllowingStateLoss()
            }
        }
    }

    override fun showMemberCardWidgets() {
        // The outer properties are copied into locals before the nested apply blocks. This way the
        // values come from this fragment and not from any same-named member of the apply receiver.
        val membercard = membercard
        val barcodeType = barcodeType
        val showRank = showRank
        val showBarcode = showBarcode
        val showCode = showCode
        val showPoint = showPoint
        val fragment = MembercardMainFragment().apply {
            arguments = Bundle().apply {
                putParcelable("KEY_MEMBERCARD", membercard)
                putString("KEY_BARCODE_TYPE", barcodeType)
                putBoolean("KEY_SHOW_CODE", showCode)
                putBoolean("KEY_SHOW_BARCODE", showBarcode)
                putBoolean("KEY_SHOW_POINT", showPoint)
                putBoolean("KEY_SHOW_RANK", showRank)
            }
        }
        childFragmentManager.beginTransaction().apply {
            // replace swaps out any card fragment from an earlier load, so a reload does not stack
            // duplicates.
            replace(R.id.appbox_membercard_main_fragment, fragment)
            commitAllowingStateLoss()
        }
    }

    companion object {
        const val position = 0
    }
}
