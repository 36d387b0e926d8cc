/*
 * Static helpers for the startup flow: they look up the splash drawable, resolve the activity to
 * open after startup from manifest meta-data, and persist whether the tutorial was shown in the
 * preferences from AppboxCoreUtil.
 */
package jp.quavalor.appbox.startup.sdk

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.annotation.Keep
import androidx.core.content.edit
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil

@Keep
class AppboxStartupUtils {
    @Keep
    companion object {
        /**
         * Resolves the drawable named by IC_SPLASH in the host app's package; getIdentifier
         * returns 0 when no such drawable exists.
         */
        @JvmStatic
        fun getDefaultSplashIconId(context: Context): Int =
            context.resources.getIdentifier(
                AppboxStartupConstants.IC_SPLASH, "drawable", context.packageName
            )

        /**
         * Reads a fully qualified class name from the application meta-data under
         * KEY_APPBOX_DESTINATION_ACTIVITY and loads it by reflection. A missing package, a missing
         * entry or an unknown class each end in IllegalStateException, so callers get either a
         * class or an exception, never null.
         */
        @JvmStatic
        fun retrieveDestinationActivityClass(context: Context): Class<*> {
            val destinationClassFullName: String? = try {
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData?.get(AppboxStartupConstants.KEY_APPBOX_DESTINATION_ACTIVITY)?.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                throw IllegalStateException("パッケージ名が見つかりません")
            }
            val className: String = destinationClassFullName
                ?: throw IllegalStateException(
                    "meta-data ${AppboxStartupConstants.KEY_APPBOX_DESTINATION_ACTIVITY} をマニフェストに定義してください"
                )

            return try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                throw IllegalStateException("${className}が見つかりません")
            }
        }

        /**
         * Returns 0 when nothing has been saved yet, which callers read as the tutorial not yet
         * shown.
         */
        @JvmStatic
        fun retrieveTutorialViewCount(context: Context): Int {
            val preferences: SharedPreferences = AppboxCoreUtil.getPreference(context)
            return preferences.getInt(AppboxStartupConstants.KEY_TUTORIAL_VIEW_COUNT, 0)
        }

        /**
         * Always writes 1 rather than incrementing, so the stored value only tells "not shown"
         * from "shown".
         */
        @JvmStatic
        fun saveTutorialViewCount(context: Context) {
            val preferences: SharedPreferences = AppboxCoreUtil.getPreference(context)
            preferences.edit {
                putInt(AppboxStartupConstants.KEY_TUTORIAL_VIEW_COUNT, 1)
            }
        }
    }
}
