/*
 * Shows a member card whose data and section flags come from the argument bundle built by
 * newInstance: rank, a barcode or QR code, the member code and points, each section toggled by its
 * own flag. onAttach creates the brightness control, onViewCreated keeps the root view and calls
 * showMembercard, which fills the views and wires the light switch last. The barcode image is
 * requested only after the image view has been laid out, sized to that view, and set on the UI
 * thread when the client answers. Brightness is restored on pause and raised again on resume while
 * the switch is checked.
 */
package jp.quavalor.appbox.membercard.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventMembercard
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardBarcodeImageFormat
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardBarcodeType
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardScreenBrightnessControl
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardUtils
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercard
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse

/**
 * @suppress
 * 会員証フラグメントクラス
 */

open class AppboxMembercardMainFragment : Fragment() {
    companion object {
        /**
         * Keys shared by newInstance, which writes the bundle, and the lazy properties, which read
         * it; both sides must use the same names.
         */
        const val MEMBERCARD = "KEY_MEMBERCARD"
        const val BARCODE_TYPE = "KEY_BARCODE_TYPE"
        const val SHOW_CODE = "KEY_SHOW_CODE"
        const val SHOW_BARCODE = "KEY_SHOW_BARCODE"
        const val SHOW_POINT = "KEY_SHOW_POINT"
        const val SHOW_RANK = "KEY_SHOW_RANK"

        /**
         * 会員証フラグメントを生成します
         *
         * @param membercard 会員モデル
         * @param barcodeType バーコードフォーマット
         * @param showRank ランクを表示するかどうか
         * @param showBarcode バーコードを表示するかどうか
         * @param showCode 会員カード番号を表示するかどうか
         * @param showPoint ポイントを表示するかどうか
         */
        @JvmStatic
        fun newInstance(
            membercard: AppboxMembercard,
            barcodeType: String?,
            showRank: Boolean,
            showBarcode: Boolean,
            showCode: Boolean,
            showPoint: Boolean
        ): AppboxMembercardMainFragment {
            // Values go into the arguments bundle rather than fields, so they are still there when
            // the system recreates the fragment through its no-argument constructor. A null
            // barcodeType is stored as-is and only fails later when it is read.
            val fragment = AppboxMembercardMainFragment()
            val args = Bundle()
            args.putParcelable(MEMBERCARD, membercard)
            args.putString(BARCODE_TYPE, barcodeType)
            args.putBoolean(SHOW_CODE, showCode)
            args.putBoolean(SHOW_BARCODE, showBarcode)
            args.putBoolean(SHOW_POINT, showPoint)
            args.putBoolean(SHOW_RANK, showRank)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onViewCreated; any read before that, including through lightIcon, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    /**
     * Assigned in onAttach; the cast throws ClassCastException if the host context is not a
     * FragmentActivity.
     */
    lateinit var screenBrightnessControl: AppboxMembercardScreenBrightnessControl

    /**
     * Each flag is read once and then cached. A missing bundle or missing key yields true, so
     * every section shows by default.
     */
    val showRank: Boolean by lazy {
        arguments?.getBoolean(SHOW_RANK, true) ?: true
    }

    val showBarcode: Boolean by lazy {
        arguments?.getBoolean(SHOW_BARCODE, true) ?: true
    }

    val showCode: Boolean by lazy {
        arguments?.getBoolean(SHOW_CODE, true) ?: true
    }

    val showPoint: Boolean by lazy {
        arguments?.getBoolean(SHOW_POINT, true) ?: true
    }

    /**
     * Throws on first access when the card is absent; showMembercard reads it whenever the rank,
     * barcode, code or point section is shown.
     */
    val membercard: AppboxMembercard by lazy {
        arguments?.getParcelable<AppboxMembercard>(MEMBERCARD)
            ?: throw IllegalArgumentException("メンバーカードモデルがありません")
    }

    /**
     * Read only in showMembercard when showBarcode is true, so a missing type is accepted as long
     * as the barcode is hidden.
     */
    val barcodeType: String by lazy {
        arguments?.getString(BARCODE_TYPE)
            ?: throw IllegalArgumentException("バーコードタイプを指定してください")
    }

    // Looked up on each use, so a recreated view's switch is the one used.
    val lightIcon: CheckBox get() =
        rootView.findViewById<CheckBox>(R.id.appbox_membercard_light_switch)


    override fun onAttach(context: Context) {
        super.onAttach(context)
        screenBrightnessControl = AppboxMembercardScreenBrightnessControl(context as FragmentActivity)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always drops back to the default brightness, whatever the switch
        // state.
        screenBrightnessControl.restoreDefaultBrightness()
    }

    override fun onResume() {
        super.onResume()
        // The switch keeps its checked state across pause, so max brightness is applied again here
        // to undo the restore done in onPause.
        if (lightIcon.isChecked) {
            screenBrightnessControl.setAsMaxBrightness()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_membercard_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        showMembercard()
    }

    /**
     * ライトスイッチの切り替えに応じて画面の明るさを変更します
     */
    open fun onClickLightSwitch(isChecked: Boolean) {
        // Called from the switch listener set in showMembercard; each change both adjusts
        // brightness and records a matching tracking event.
        if (isChecked) {
            screenBrightnessControl.setAsMaxBrightness()
            AppboxTrackEventMembercard.brighten(requireContext())
        } else {
            screenBrightnessControl.restoreDefaultBrightness()
            AppboxTrackEventMembercard.unbrighten(requireContext())
        }
    }

    /**
     * 会員証を表示します
     */
    open fun showMembercard() {
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_base).visibility = View.VISIBLE
        // The card body is hidden only when rank, barcode and point are all off; for example
        // showCode alone gives GONE here.
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_layout).visibility =
            if (showRank || showBarcode || showPoint) View.VISIBLE else View.GONE

        // The if-expression fills the rank views as a side effect and yields the visibility for
        // the rank layout.
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_rank_layout).visibility =
            if (showRank) {
                rootView.findViewById<ImageView>(R.id.appbox_membercard_rank_icon)
                    .setImageResource(
                        AppboxMembercardUtils.getRankIconResource(requireContext(), membercard.rank)
                    )

                rootView.findViewById<TextView>(R.id.appbox_membercard_rank)
                    .text = membercard.rank
                rootView.findViewById<TextView>(R.id.appbox_membercard_next_stage).text =
                    membercard.nextStage
                // The rank divider is visible only when the barcode or the code is also shown.
                rootView.findViewById<View>(R.id.appbox_membercard_rank_divider).visibility =
                    if (showBarcode || showCode) View.VISIBLE else View.GONE
                View.VISIBLE
            } else {
                View.GONE
            }

        val barcodeImage = rootView.findViewById<ImageView>(R.id.appbox_membercard_barcode)
        val qrcodeImage = rootView.findViewById<ImageView>(R.id.appbox_membercard_qrcode)

        if (showBarcode) {
            // The stored name is uppercased before lookup, so "qr" matches QR; a name with no
            // matching enum constant throws IllegalArgumentException.
            val barcodeType = AppboxMembercardBarcodeType.valueOf(this.barcodeType.uppercase())
            // QR codes use their own image view; all other types share the barcode view. The
            // unused view is set to GONE so only one takes space.
            if (barcodeType == AppboxMembercardBarcodeType.QR) {
                qrcodeImage.visibility = View.VISIBLE
                barcodeImage.visibility = View.GONE
                triggerBarcodeRequest(qrcodeImage, barcodeType)
            } else {
                barcodeImage.visibility = View.VISIBLE
                qrcodeImage.visibility = View.GONE
                triggerBarcodeRequest(barcodeImage, barcodeType)
            }
        } else {
            barcodeImage.visibility = View.GONE
            qrcodeImage.visibility = View.GONE
        }

        rootView.findViewById<TextView>(R.id.appbox_membercard_code).apply {
            // The if-expression sets the text and then returns the visibility; the code is
            // inserted through a format string resource.
            visibility = if (showCode) {
                text =
                    getString(R.string.appbox_membercard_member_code_format, membercard.code)
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // The point total and the expiring points go through getDisplayPoint, and the expiry date
        // through convertDateTime, before display.
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_point_layout).visibility =
            if (showPoint) {
                rootView.findViewById<TextView>(R.id.appbox_membercard_point).text =
                    AppboxMembercardUtils.getDisplayPoint(requireContext(), membercard.point)
                rootView.findViewById<TextView>(R.id.appbox_membercard_expire).text =
                    AppboxCoreUtil.convertDateTime(membercard.expire)
                rootView.findViewById<TextView>(R.id.appbox_membercard_expire_point).text =
                    AppboxMembercardUtils.getDisplayPoint(
                        requireContext(),
                        membercard.expirePoint
                    )
                View.VISIBLE
            } else {
                View.GONE
            }

        // Registered after the views are filled; the listener also fires when the checked state is
        // changed from code.
        lightIcon.setOnCheckedChangeListener { _, isChecked ->
            onClickLightSwitch(isChecked)
        }
    }

    open fun triggerBarcodeRequest(
        imageView: ImageView,
        barcodeType: AppboxMembercardBarcodeType
    ) {
        // Width and height are zero before layout, so the request waits for the first global
        // layout pass to get the measured size.
        imageView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val imageWidth = imageView.width
                val imageHeight = imageView.height
                // The string resource must match an enum constant name exactly, or valueOf throws
                // inside the layout callback.
                val barcodeImageFormat =
                    AppboxMembercardBarcodeImageFormat.valueOf(
                        getString(R.string.appbox_membercard_barcode_image_format)
                    )

                // The enum name is lowercased for the request, for example QR becomes "qr".
                AppboxMembercardClient.getBarcode(
                    requireContext(),
                    barcodeType.name.lowercase(),
                    imageWidth,
                    imageHeight,
                    membercard.code,
                    barcodeImageFormat,
                    object :
                        AppboxAsyncCallback<AppboxMembercardBarcodeResponse> {
                        override fun onComplete(response: AppboxMembercardBarcodeResponse) {
                            // The callback may arrive off the main thread, so the bitmap is posted
                            // to the UI thread before it touches the view.
                            AppboxCoreUtil.runOnUiThread {
                                imageView.setImageBitmap(response.imageBitmap)
                            }
                        }

                        override fun onError(e: AppboxError?) {
                            AppboxCoreUtil.runOnUiThread {
                                // On failure the image is hidden rather than left empty, and an
                                // alert is shown. A detached fragment drops the result.
                                context ?: return@runOnUiThread
                                imageView.visibility = View.GONE
                                AlertDialog.Builder(requireContext())
                                    .setMessage(getString(R.string.appbox_membercard_barcode_error))
                                    .setPositiveButton(R.string.appbox_membercard_ok, null)
                                    .show()
                            }
                        }
                    })
                // Removed after the first pass so only one request is sent; without this, each
                // later layout would start another fetch.
                imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }
}
