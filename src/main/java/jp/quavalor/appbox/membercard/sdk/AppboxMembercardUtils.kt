/*
 * Static member card helpers that clear cached barcode images, format points, pick rank icons and
 * build the web authorization URL; strings, arrays and drawables are found by name in the app's
 * own package at run time.
 */
package jp.quavalor.appbox.membercard.sdk

import android.content.Context
import java.io.File
import java.util.Locale
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil

open class AppboxMembercardUtils {

    companion object {
        /**
         * バーコードのキャッシュを削除する関数.
         * キャッシュ削除ボタンを持つクライアント向けに提供
         *
         * @param context application context.
         */
        @JvmStatic
        fun deleteBarcodeCache(context: Context) {
            // Missing directories are created first, so the call works before any barcode was
            // cached; only direct entries of barcode_images are deleted.
            val membercard = File(context.filesDir, "membercard").apply { if (!exists()) mkdir() }
            val image = File(membercard, "barcode_images").apply { if (!exists()) mkdir() }
            for (file in image.listFiles().orEmpty()) {
                file.delete()
            }
        }

        /**
         * ポイント表示欄に表示するポイント表記を取得する関数.
         */
        @JvmStatic
        fun getDisplayPoint(context: Context, point: Int): String {
            // Appends the unit string to the number, e.g. point 120 becomes "120" followed by the
            // appbox_membercard_unit_omit text.
            return String.format(
                Locale.JAPAN, "%d%s", point, context.getString(
                    context.resources.getIdentifier(
                        "appbox_membercard_unit_omit", "string", context.packageName
                    )
                )
            )
        }

        /**
         * ランクごとのアイコン表示を取得する関数.
         */
        @JvmStatic
        fun getRankIconResource(context: Context, rankName: String): Int {
            var res = context.resources.getIdentifier(
                "ic_rank_default", "drawable", context.packageName
            )
            with(context.resources) {
                val names =
                    getStringArray(
                        context.resources.getIdentifier(
                            "appbox_membercard_rank_name", "array", context.packageName
                        )
                    )
                val icons =
                    obtainTypedArray(
                        context.resources.getIdentifier(
                            "appbox_membercard_rank_icons", "array", context.packageName
                        )
                    )
                // Names and icons are parallel arrays: for names Gold, Silver and rankName Silver,
                // the icon at index 1 is used; the first match wins, and with no match or no icon
                // at that index ic_rank_default is kept.
                for (i in names.indices) {
                    if (names[i] == rankName) {
                        res = icons.getResourceId(i, res)
                        break
                    }
                }
                // The TypedArray is recycled whether or not a name matched.
                icons.recycle()
            }
            return res
        }

        /**
         * 会員証のWebViewで認証するときに利用するURLを完成させた状態で取得します.
         */
        @JvmStatic
        fun getWebAuthorizationUrl(context: Context): String {
            // Hands AppboxCoreUtil.getEnvironmentalUrl a template holding an {appbox-api-domain}
            // placeholder.
            return AppboxCoreUtil.getEnvironmentalUrl(
                context, "https://membercard.{appbox-api-domain}/capi/v1/_authenticate"
            )
        }
    }
}
