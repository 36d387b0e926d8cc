package jp.quavalor.appbox.membercard.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventMembercard
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercard
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenuResponse
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardResponse
import jp.quavalor.appbox.membercard.ui.AppboxMembercardUiManager
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 *
 * Fragment for handling membercard information.
 *
 **/
open class AppboxMembercardFragment : Fragment() {

    companion object {

        /**
         * These keys are shared by newInstance() and the lazy readers below, so both must use the
         * same constants.
         */
        const val SHOW_CODE = "KEY_SHOW_CODE"
        const val SHOW_BARCODE = "KEY_SHOW_BARCODE"
        const val SHOW_POINT = "KEY_SHOW_POINT"
        const val SHOW_RANK = "KEY_SHOW_RANK"
        const val SHOW_MENU = "KEY_SHOW_MENU"
        const val BARCODE_TYPE = "KEY_BARCODE_TYPE"

        /**
         * Arguments to create a fragment instance
         *
         * @param barcodeType Barcode type.
         * @param showRank Flag to determine whether or not to display rank.
         * @param showBarcode Flag to determine whether or not to display barcodes.
         * @param showCode Flag to determine whether or not to display the CODE and point section.
         * @param showPoint Flag to determine whether or not to display points.
         * @param showMenu Flag to determine whether or not to display menus.
         */
        @JvmStatic
        fun newInstance(
            barcodeType: String?,
            showRank: Boolean,
            showBarcode: Boolean,
            showCode: Boolean,
            showPoint: Boolean,
            showMenu: Boolean
        ): AppboxMembercardFragment {
            // Options travel in the arguments bundle, so they survive when the system recreates
            // the fragment.
            val f = AppboxMembercardFragment()
            val b = Bundle()
            b.putString(BARCODE_TYPE, barcodeType)
            b.putBoolean(SHOW_CODE, showCode)
            b.putBoolean(SHOW_BARCODE, showBarcode)
            b.putBoolean(SHOW_POINT, showPoint)
            b.putBoolean(SHOW_RANK, showRank)
            b.putBoolean(SHOW_MENU, showMenu)
            f.arguments = b
            return f
        }

    }

    lateinit var membercard: AppboxMembercard
    var membercardMenu: ArrayList<AppboxMembercardMenu> = ArrayList()
    lateinit var rootView: ViewGroup

    // Lazy Delegation
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_membercard_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_membercard_error_layout)
    /**
     * A missing arguments bundle or key means the section is shown, so all flags default to true.
     */
    val showMenu: Boolean by lazy { arguments?.getBoolean(SHOW_MENU, true) ?: true }
    val showRank: Boolean by lazy { arguments?.getBoolean(SHOW_RANK, true) ?: true }
    val showBarcode: Boolean by lazy { arguments?.getBoolean(SHOW_BARCODE, true) ?: true }
    val showCode: Boolean by lazy { arguments?.getBoolean(SHOW_CODE, true) ?: true }
    val showPoint: Boolean by lazy { arguments?.getBoolean(SHOW_POINT, true) ?: true }
    /**
     * Null when there are no arguments or the key was never put.
     */
    val barcodeType: String? by lazy { arguments?.getString(BARCODE_TYPE) }
    val errorTitle: TextView get() = rootView.findViewById(R.id.appbox_membercard_error_text)
    val reloadButton: Button get() = rootView.findViewById(R.id.appbox_membercard_reload_button)

    /**
     * Launcher for the login activity; reinitializes when it returns.
     *
     */
    val startMemberLoginForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { initialize() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.appbox_membercard_fragment,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rootView must be set before initialize(), because the lazy view lookups read it on first
        // access.
        rootView = view as ViewGroup
        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Paired with disappear() in onPause(), so each visible period is tracked once.
        AppboxTrackEventMembercard.appear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventMembercard.disappear(requireContext())
    }

    /**
     * Method to handle when the membercard API has finished with an error
     *
     */
    open fun onLoadError() {
        // Views are only touched on the UI thread, since this can be called from a request
        // callback.
        AppboxCoreUtil.runOnUiThread {
            progressBar.visibility = View.GONE
            setErrorWidgets()
        }
    }

    /**
     * Method to perform the initial request
     *
     */
    @CallSuper
    open fun initialize() {
        // Without an application token no request is made and the login error is shown directly.
        when (AppboxCoreUtil.getApplicationToken(requireContext())) {
            null -> loginError()
            else -> triggerMembercardRequest()
        }
    }

    /**
     * Process when login fails
     *
     */
    open fun loginError() {
        // Also called from request callbacks, so the view changes are posted to the UI thread.
        AppboxCoreUtil.runOnUiThread {
            progressBar.visibility = View.GONE
            setLoginErrorWidgets()
        }
    }

    /**
     * Trigger membercard request.
     *
     */
    @CallSuper
    open fun triggerMembercardRequest() {
        // Every completion path hides the bar again: widgets shown, load error or login error.
        progressBar.visibility = View.VISIBLE
        AppboxMembercardClient.getMembercard(
            requireContext(),
            getMembercardApiParameters(),
            object : AppboxAsyncCallback<AppboxMembercardResponse> {
                override fun onComplete(response: AppboxMembercardResponse) {
                    // The callback can arrive after the fragment is detached. Without a context,
                    // requireContext() in the follow-up calls would throw, so the response is
                    // dropped.
                    if (context == null) return
                    // membercard is lateinit and showMemberCardWidgets() reads it. The menu
                    // request is chained only from here, so the card is always set before any
                    // widgets are bound.
                    membercard = response.membercard
                    triggerMembercardMenuRequest()
                }

                override fun onError(e: AppboxError) {
                    if (context == null) return
                    // An unauthorized response goes to the login error with its re-login button;
                    // any other error code gets the reload button instead.
                    if (e.code == AppboxError.ErrorType.UnAuthorizedError.code) {
                        loginError()
                    } else {
                        onLoadError()
                    }
                }
            }
        )
    }

    /**
     * Trigger membercard menu request.
     * The menus are bound to the local list and the widgets are shown on the UI thread.
     *
     */
    @CallSuper
    open fun triggerMembercardMenuRequest() {
        AppboxMembercardClient.getMembercardMenu(
            requireContext(),
            object : AppboxAsyncCallback<AppboxMembercardMenuResponse> {
                override fun onComplete(response: AppboxMembercardMenuResponse) {
                    // The list is assigned before posting to the UI thread, so the posted block
                    // binds this response's menus.
                    membercardMenu = response.menu
                    AppboxCoreUtil.runOnUiThread {
                        // This check runs again inside the posted block because the fragment can
                        // detach between the callback and the UI-thread run.
                        if (context == null) return@runOnUiThread
                        progressBar.visibility = View.GONE
                        errorLayout.visibility = View.GONE
                        showMemberCardWidgets()
                        showMemberCardMenuWidgets()
                    }
                }

                override fun onError(e: AppboxError) {
                    // Same detach guard as the membercard error path. A failed menu request always
                    // shows the generic load error, even when the membercard itself loaded.
                    if (context == null) return
                    onLoadError()
                }
            }
        )
    }

    /**
     * Retrieve the parameters required for the membercard API request.
     *
     * @return Used to specify the parameters to be added to the specified membercard view API
     */
    @CallSuper
    open fun getMembercardApiParameters(): Map<String, String>? = null

    /**
     * Start login activity
     *
     * @param intent Pass the intent for login
     */
    open fun startLogin(intent: Intent) {
        startMemberLoginForResult.launch(intent)
    }

    /**
     * Display widgets as errors occur
     *
     */
    @CallSuper
    open fun setErrorWidgets() {
        errorTitle.text = getString(R.string.appbox_membercard_loading_error)
        errorLayout.visibility = View.VISIBLE
        reloadButton.text = getString(R.string.appbox_membercard_reload)
        reloadButton.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, view))
            // Reload retries from the membercard request, not initialize(), so the token is not
            // checked again.
            triggerMembercardRequest()
        }
        reloadButton.visibility = View.VISIBLE
    }


    /**
     * Displays login failure information.
     *
     * If a login intent is available, the button starts the login flow; otherwise it is hidden.
     *
     */
    @CallSuper
    open fun setLoginErrorWidgets() {
        errorTitle.text = getString(R.string.appbox_membercard_login_error)
        errorLayout.visibility = View.VISIBLE
        val loginIntent = AppboxMembercardUiManager.getLoginIntent(requireContext())

        // With no login intent there is nothing to launch, so the button is hidden rather than
        // left with a stale reload action.
        if (loginIntent == null) {
            reloadButton.visibility = View.GONE
        } else {
            reloadButton.text = getString(R.string.appbox_membercard_re_login)
            reloadButton.setOnClickListener { view ->
                EventAction.setLambdaAction(arrayOf<Any?>(this, loginIntent, view))
                startLogin(loginIntent)
            }
            reloadButton.visibility = View.VISIBLE
        }
    }

    /**
     * Bind a membercard menu fragment.
     *
     */
    @CallSuper
    open fun showMemberCardMenuWidgets() {
        // The menu fragment is bound only when enabled; the main fragment is always bound.
        if (showMenu) {
            childFragmentManager.commit(allowStateLoss = true) {
                replace(
                    R.id.appbox_membercard_menu_fragment,
                    AppboxMembercardMenuFragment.newInstance(membercardMenu)
                )
            }
        }
    }

    /**
     * Bind a membercard main fragment.
     *
     */
    @CallSuper
    open fun showMemberCardWidgets() {
        val membercardFragment = AppboxMembercardMainFragment.newInstance(
            membercard,
            barcodeType,
            showRank,
            showBarcode,
            showCode,
            showPoint
        )
        // replace() swaps out any earlier main fragment, so a reload or re-login does not stack
        // copies.
        childFragmentManager.commit(allowStateLoss = true) {
            replace(R.id.appbox_membercard_main_fragment, membercardFragment)
        }
    }
}
