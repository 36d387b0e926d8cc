/*
 * Shows one layout block as a list of tappable static object views and runs each object's
 * configured action on tap. The block comes from the fragment arguments, so instances need a
 * Bundle holding it under KEY_BLOCK, as newInstance builds. onViewCreated inflates one
 * AppboxStaticObjectView per object into the root view group. Each tap sends a tracking event,
 * then dispatches on the object's action: open a link, copy text with a snackbar, or start a
 * barcode scan. For a scan, openReader stores selectedObject and launches the scanner. The result
 * returns through startReaderForResult to onReaderResult and openUrlWithReaderResult, which opens
 * a URL built from that object and then clears it.
 */
package jp.quavalor.appbox.telretor.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.google.zxing.integration.android.IntentIntegrator
import com.google.android.material.snackbar.Snackbar
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.Action
import jp.quavalor.appbox.telretor.sdk.ActionLinkType
import jp.quavalor.appbox.telretor.sdk.actionLinkTypeOf
import jp.quavalor.appbox.telretor.sdk.actionOf
import jp.quavalor.appbox.telretor.sdk.parseUrlWithReaderResult
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.telretor.ui.AppboxTelretorWebViewActivity
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventTelreTor
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * 固定ブロックフラグメント
 */
open class AppboxTelretorStaticBlockFragment : Fragment() {

    /**
     * Resolved on first access, which is normally onViewCreated; throws IllegalArgumentException
     * when the arguments hold no block under KEY_BLOCK.
     */
    val block by lazy {
        arguments?.getParcelable<AppboxPublishedLayoutBlock>(KEY_BLOCK) ?: throw IllegalArgumentException("ブロック情報が付与されていません")
    }

    /**
     * Set in onCreateView; reading it earlier, for example by calling showStaticObjectList first,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var inflater: LayoutInflater
    lateinit var rootView: ViewGroup
    /**
     * Keeps the object whose READER action started a scan, since the result callback has no other
     * reference to it; it stays set if the scan returns no contents, until the next openReader
     * replaces it.
     */
    open var selectedObject: AppboxPublishedLayoutStaticObject? = null

    /**
     * Registered in a property initializer, during construction, which satisfies the Activity
     * Result API rule that launchers be registered before the fragment is started.
     */
    open val startReaderForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), {
        onReaderResult(it)
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        return inflater.inflate(R.layout.appbox_telretor_static_block_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the inflated layout's root is a ViewGroup; the object views are appended to it.
        rootView = view as ViewGroup
        showStaticObjectList(block.staticObjects)
    }

    open fun showStaticObjectList(staticObjectList: List<AppboxPublishedLayoutStaticObject>?) {
        // A null list adds nothing; views are added in list order, each inflated without attaching
        // and then added explicitly.
        staticObjectList?.forEach { staticObject ->
            val view = inflater.inflate(R.layout.appbox_telretor_block_static_object_view, rootView, false) as AppboxStaticObjectView
            view.applyStaticObject(staticObject)
            view.setOnClickListener {
                EventAction.setLambdaAction(arrayOf<Any?>(this, staticObject, it))
                onClickItem(staticObject)
            }
            rootView.addView(view)
        }
    }

    /** クリック時処理 */
    open fun onClickItem(staticObject: AppboxPublishedLayoutStaticObject) {
        // Sent on every tap before the action is examined, including taps whose action ends up
        // doing nothing.
        AppboxTrackEventTelreTor.staticBlockTap(requireContext(), block.layoutId, block.screenCode, block.screenPattern)

        when (staticObject.actionOf()) {
            Action.LINK -> {
                val url = staticObject.actionUrl
                if (url.isNullOrEmpty()) {
                    return
                }
                // APP and BROWSER are handled the same way, through an implicit ACTION_VIEW
                // intent; other link types do nothing.
                when (staticObject.actionLinkTypeOf()) {
                    ActionLinkType.APP, ActionLinkType.BROWSER -> {
                        AppboxTelretorUtils.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                    ActionLinkType.WEBVIEW -> {
                        startActivity(AppboxTelretorWebViewActivity.createIntent(requireContext(), url))
                    }
                    else -> {
                        // nop
                    }
                }
            }
            Action.READER -> {
                val url = staticObject.actionUrl
                // The empty URL check happens before the scanner is launched, so a READER object
                // without an actionUrl never starts a scan.
                if (url.isNullOrEmpty()) {
                    return
                }
                openReader(staticObject)
            }
            Action.TEXTCOPY -> {
                AppboxTelretorUtils.copyToClipboard(requireContext(), staticObject)
                Snackbar.make(rootView, R.string.appbox_telretor_copied_to_clipboard, Snackbar.LENGTH_LONG).show()
            }
            else -> {
                // nop
            }
        }
    }

    open fun openReader(staticObject: AppboxPublishedLayoutStaticObject) {
        // Must be stored before launching, because the scan result arrives later in
        // onReaderResult.
        selectedObject = staticObject
        val intent = IntentIntegrator(requireActivity()).createScanIntent()
        startReaderForResult.launch(intent)
    }

    open fun onReaderResult(activityResult: ActivityResult) {
        // contents is null when nothing was scanned, for example when the scan was cancelled; then
        // nothing is opened.
        val readerResult = IntentIntegrator.parseActivityResult(activityResult.resultCode, activityResult.data).contents
        if (readerResult != null) {
            openUrlWithReaderResult(readerResult)
        }
    }

    open fun openUrlWithReaderResult(readerResult: String) {
        // Copied to a local so the open mutable property can be smart cast; null means no scan is
        // pending and the result is ignored.
        val object_ = selectedObject
        if (object_ != null) {
            val url = object_.parseUrlWithReaderResult(readerResult)
            // Only BROWSER and WEBVIEW are handled here, so an APP link type does nothing after a
            // scan, unlike in onClickItem.
            when (object_.actionLinkTypeOf()) {
                ActionLinkType.BROWSER -> {
                    AppboxTelretorUtils.startActivitySafely(this, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                ActionLinkType.WEBVIEW -> {
                    startActivity(AppboxTelretorWebViewActivity.createIntent(requireContext(), url))
                }
                else -> {
                    // nop
                }
            }
            // Cleared only after handling, so a later result without a new openReader call is
            // ignored.
            selectedObject = null
        }
    }

    companion object {
        /** ブロック情報保持用Key */
        const val KEY_BLOCK = "KEY_BLOCK"

        /**
         * Always creates the base class; a subclass needs its own factory that sets the same
         * KEY_BLOCK argument.
         */
        fun newInstance(block: AppboxPublishedLayoutBlock): AppboxTelretorStaticBlockFragment {
            val fragment = AppboxTelretorStaticBlockFragment()
            val args = Bundle()
            args.putParcelable(KEY_BLOCK, block)
            fragment.arguments = args
            return fragment
        }
    }
}
