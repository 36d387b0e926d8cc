/*
 * Shows the customer card screen by filling a custom layout from the membercard data and show
 * flags inherited from the base fragment, and loads the barcode image asynchronously.
 * showMembercard sets each section's visibility and texts, and when a barcode is wanted it picks
 * the QR or the linear image view and calls triggerBarcodeRequest. That registers a
 * BarcodeLayoutListener, which waits for the view to be laid out, requests a barcode sized to the
 * view from AppboxMembercardClient and unregisters itself. BarcodeCallback then posts the result
 * handling to the UI thread.
 */
package app.membercard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardBarcodeImageFormat
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardBarcodeType
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardUtils
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardMainFragment

/**
 * 顧客カード/QRコード画面
 *
 * カード番号から生成したバーコードを表示する
 */
class MembercardMainFragment : AppboxMembercardMainFragment() {

    /**
     * This and the onResume, onPause, onViewCreated and onClickLightSwitch overrides below only
     * delegate to the base fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Views are looked up by id in showMembercard, so this layout has to provide each id used
        // there.
        return inflater.inflate(R.layout.appbox_membercard_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onClickLightSwitch(isChecked: Boolean) {
        super.onClickLightSwitch(isChecked)
    }

    /**
     * 顧客カード情報を表示
     */
    override fun showMembercard() {

        // ベース
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_base).visibility = View.VISIBLE

        // カード
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_layout).visibility =
            if (showRank || showBarcode || showPoint) {
                // The card block stays visible if any of rank, barcode or point is shown; showCode
                // alone, for example, leaves it GONE.
                View.VISIBLE
            } else {
                View.GONE
            }

        // ランク/次のカード
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_rank_layout).visibility =
            if (showRank) {
                // ランクアイコン
                rootView.findViewById<ImageView>(R.id.appbox_membercard_rank_icon)
                    .setImageResource(AppboxMembercardUtils.getRankIconResource(requireContext(), membercard.rank))

                // ランク名
                rootView.findViewById<TextView>(R.id.appbox_membercard_rank).text = membercard.rank

                // ランクアップ
                rootView.findViewById<TextView>(R.id.appbox_membercard_next_stage).text = membercard.nextStage

                // 区切り線
                rootView.findViewById<View>(R.id.appbox_membercard_rank_divider).visibility =
                    if (showBarcode || showCode) {
                        // The divider appears only when something follows the rank block, that is
                        // a barcode or the member code.
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // Texts are filled as a side effect of this branch, and VISIBLE is the value the
                // if expression yields for the rank layout.
                View.VISIBLE
            } else {
                View.GONE
            }

        // 会員コードから生成したバーコード画像
        val imageBarcode = rootView.findViewById<ImageView>(R.id.appbox_membercard_barcode)
        val imageQr = rootView.findViewById<ImageView>(R.id.appbox_membercard_qrcode)
        if (showBarcode) {
            // The local barcodeType shadows the inherited string of the same name; that string is
            // uppercased to match an enum constant, so "qr" becomes QR, and a value with no
            // matching constant makes valueOf throw IllegalArgumentException.
            val barcodeType = AppboxMembercardBarcodeType.valueOf(barcodeType.uppercase())
            when (barcodeType) {
                // Exactly one of the two image views is shown: QR codes go to the QR view, every
                // other type to the barcode view, and only the visible one is sized and filled.
                AppboxMembercardBarcodeType.QR -> {
                    imageQr.visibility = View.VISIBLE
                    imageBarcode.visibility = View.GONE
                    triggerBarcodeRequest(imageQr, barcodeType)
                }
                else -> {
                    imageBarcode.visibility = View.VISIBLE
                    imageQr.visibility = View.GONE
                    triggerBarcodeRequest(imageBarcode, barcodeType)
                }
            }
        } else {
            imageBarcode.visibility = View.GONE
            imageQr.visibility = View.GONE
        }

        // 会員コード
        rootView.findViewById<TextView>(R.id.appbox_membercard_code).apply {
            // The member code text is set only when it will be shown; otherwise the view keeps
            // whatever text it had.
            visibility = if (showCode) {
                text = getString(R.string.appbox_membercard_member_code_format, membercard.code)
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // ポイント
        rootView.findViewById<ViewGroup>(R.id.appbox_membercard_point_layout).visibility =
            if (showPoint) {
                // 保持ポイント
                rootView.findViewById<TextView>(R.id.appbox_membercard_point).text =
                    AppboxMembercardUtils.getDisplayPoint(requireContext(), membercard.point)

                // 失効日
                rootView.findViewById<TextView>(R.id.appbox_membercard_expire).text =
                    AppboxCoreUtil.convertDateTime(
                        membercard.expire
                    )

                // 失効ポイント
                rootView.findViewById<TextView>(R.id.appbox_membercard_expire_point).text =
                    AppboxMembercardUtils.getDisplayPoint(requireContext(), membercard.expirePoint)

                View.VISIBLE
            } else {
                View.GONE
            }

        // ライトスイッチ
        lightIcon.setOnCheckedChangeListener { _, isChecked ->
            super.onClickLightSwitch(isChecked)
        }
    }

    /**
     * バーコードを読み込む
     *
     * @param imageView ImageView
     * @param barcodeType AppboxMembercardBarcodeType
     */
    override fun triggerBarcodeRequest(imageView: ImageView, barcodeType: AppboxMembercardBarcodeType) {
        // The request is deferred until layout so the view's real width and height can size the
        // image. Each call registers a new listener, so calling this again before an earlier
        // listener has fired leads to one request per call.
        imageView.viewTreeObserver.addOnGlobalLayoutListener(BarcodeLayoutListener(imageView, this, barcodeType))
    }

    companion object {
        const val defaultIndex = 0
    }

    /**
     * バーコード読み込み
     *
     * @constructor
     *
     * @param imageText ImageView
     * @param fragment MembercardMainFragment
     * @param barcodeType AppboxMembercardBarcodeType
     */
    class BarcodeLayoutListener(
        private val imageText: ImageView,
        private val fragment: MembercardMainFragment,
        private val barcodeType: AppboxMembercardBarcodeType
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Global layout fires on every layout pass; removing the listener at the end of the first
         * one limits each registration to a single barcode request.
         */
        override fun onGlobalLayout() {
            val barcodeWidth = imageText.width
            val barcodeHeight = imageText.height

            // The image format name comes from a string resource and goes to valueOf unchanged, so
            // it must spell an enum constant exactly, case included.
            val imageFormatString = fragment.getString(R.string.appbox_membercard_barcode_image_format)
            val imageFormat = AppboxMembercardBarcodeImageFormat.valueOf(imageFormatString)
            // The type is sent lowercased, the reverse of the uppercasing in showMembercard, for
            // example QR as "qr"; width and height are whatever the view measured at this pass.
            AppboxMembercardClient.getBarcode(
                fragment.requireContext(),
                barcodeType.name.lowercase(),
                barcodeWidth,
                barcodeHeight,
                fragment.membercard.code,
                imageFormat,
                BarcodeCallback(imageText, fragment)
            )

            // レイアウト監視を終了
            imageText.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }

        /**
         * Barcode callback
         *
         * @constructor
         *
         * @param imageText メインスレッドで表示するために必要なImageView
         * @param fragment MembercardMainFragment
         */
        class BarcodeCallback(
            private val imageText: ImageView,
            private val fragment: MembercardMainFragment
        ) : AppboxAsyncCallback<AppboxMembercardBarcodeResponse> {

            /**
             * バーコード取得成功
             *
             * バーコードを表示
             * UIを更新する処理はUIスレッドで実行する必要があります。
             */
            override fun onComplete(response: AppboxMembercardBarcodeResponse) {
                // The response is drawn into the same view whose size was requested, through a
                // runnable posted to the UI thread.
                AppboxCoreUtil.runOnUiThread(
                    jp.quavalor.appbox.membercard.ui.fragment.BarcodeImageRunnable(
                        imageText,
                        response,
                        1
                    )
                )
            }

            /**
             * バーコード取得失敗
             */
            override fun onError(error: AppboxError?) {
                AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(imageText, 26, fragment))
            }
        }
    }
}
