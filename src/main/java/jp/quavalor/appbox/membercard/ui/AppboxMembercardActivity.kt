/*
 * Hosts the member card screen. createIntent packs a barcode type and five display flags into
 * extras, and the lazy properties read them back from the launching intent. onCreate then places
 * an AppboxMembercardFragment built from those values into the layout's container.
 */
package jp.quavalor.appbox.membercard.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardFragment

/**
 * AppboxMembercardActivityクラス
 */
open class AppboxMembercardActivity : AppboxBaseActivity() {
    /**
     * createIntent and the lazy getters below must use these same keys, or the values will not
     * reach the screen.
     */
    companion object {
        // バーコードの種類を指定
        const val BARCODE_TYPE = "KEY_BARCODE_TYPE"
        // ランクを表示をするか
        const val SHOW_RANK = "KEY_SHOW_RANK"
        // バーコードを表示をするか
        const val SHOW_BARCODE = "KEY_SHOW_BARCODE"
        // 会員コードを表示をするか
        const val SHOW_CODE = "KEY_SHOW_CODE"
        // ポイントを表示をするか
        const val SHOW_POINT = "KEY_SHOW_POINT"
        // メニューを表示をするか
        const val SHOW_MENU = "KEY_SHOW_MENU"

        /**
         * ビルドインテント
         *
         * @param context Context
         * @return Activityが起動できるIntentを構築
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            barcodeType: String?,
            showRank: Boolean,
            showBarcode: Boolean,
            showCode: Boolean,
            showPoint: Boolean,
            showMenu: Boolean
        ): Intent {
            // Always targets AppboxMembercardActivity itself, even when called on behalf of a
            // subclass.
            return Intent(context, AppboxMembercardActivity::class.java)
                .putExtra(BARCODE_TYPE, barcodeType)
                .putExtra(SHOW_RANK, showRank)
                .putExtra(SHOW_BARCODE, showBarcode)
                .putExtra(SHOW_CODE, showCode)
                .putExtra(SHOW_POINT, showPoint)
                .putExtra(SHOW_MENU, showMenu)
        }
    }

    /**
     * バーコードタイプ
     */
    val barcodeType: String? by lazy {
        // Read once, on first access. It is null when the extra is missing.
        intent.getStringExtra(BARCODE_TYPE)
    }

    /**
     * ランクを表示をするか
     */
    val showRank: Boolean by lazy {
        // An absent flag reads as false, so an intent built without createIntent hides every
        // section.
        intent.getBooleanExtra(SHOW_RANK, false)
    }

    /**
     * バーコードを表示をするか
     */
    val showBarcode: Boolean by lazy {
        intent.getBooleanExtra(SHOW_BARCODE, false)
    }

    /**
     * 会員コードを表示をするか
     */
    val showCode: Boolean by lazy {
        intent.getBooleanExtra(SHOW_CODE, false)
    }

    /**
     * ポイントを表示をするか
     */
    val showPoint: Boolean by lazy {
        intent.getBooleanExtra(SHOW_POINT, false)
    }

    /**
     * メニューを表示をするか
     */
    val showMenu: Boolean by lazy {
        intent.getBooleanExtra(SHOW_MENU, false)
    }

    /**
     * 会員証を表示する
     */
    open fun showMembercard() {
        // replace removes any fragment already in the container, so calling this again rebuilds
        // the card rather than stacking a second one.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.appbox_membercard_main_fragment,
                AppboxMembercardFragment.newInstance(
                    barcodeType,
                    showRank,
                    showBarcode,
                    showCode,
                    showPoint,
                    showMenu
                )
            )
            .commit()
    }

    /**
     * The layout is set before showMembercard so that the container id exists when the fragment is
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 会員証画面生成処理
        setContentView(R.layout.appbox_membercard_activity)
        // 会員証用Fragment表示
        showMembercard()
    }
}
