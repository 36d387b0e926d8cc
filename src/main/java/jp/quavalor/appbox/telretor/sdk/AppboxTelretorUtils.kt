/*
 * Static helpers for layout screens: copying a static object's title and body to the clipboard,
 * starting activities without crashing when no handler exists, and reading float values from
 * resources.
 */
package jp.quavalor.appbox.telretor.sdk

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject

@Keep
internal class AppboxTelretorUtils {
    @Keep
    companion object {
        @JvmStatic
        private fun copyToClipboard(context : Context, string : String) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", string)
            clipboard.setPrimaryClip(clip)
        }

        @JvmStatic
        fun copyToClipboard(context : Context, staticObject: AppboxPublishedLayoutStaticObject) =
            copyToClipboard(
                context,
                context.getString(
                    context.resources.getIdentifier(
                        "appbox_telretor_static_object_copy_format",
                        "string",
                        context.packageName),
                    staticObject.titleText,
                    staticObject.bodyText
                )
            )

        @JvmStatic
        fun startActivitySafely(fragment : Fragment, intent : Intent) {
            try {
                fragment.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
            }
        }

        @JvmStatic
        fun getDimensionFloatValue(resources : Resources, resId : Int) =
            TypedValue().run {
                // Passing true resolves resource references before the float field is read.
                resources.getValue(resId, this, true)
                float
            }
    }
}
