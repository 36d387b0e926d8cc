/*
 * Holds shared constants: the default pager position, the splash drawable name, and the manifest
 * meta-data and preference keys.
 */
package jp.quavalor.appbox.startup.sdk

import androidx.annotation.Keep

@Keep
class AppboxStartupConstants {
    @Keep
    companion object {
        const val DEFAULT_VIEWPAGER_CURRENT_POSITION = 0
        const val IC_SPLASH = "ic_splash"
        const val KEY_APPBOX_DESTINATION_ACTIVITY = "APPBOX_DESTINATION_ACTIVITY"
        const val KEY_TUTORIAL_VIEW_COUNT = "TUTORIAL_VIEW_COUNT"
    }
}
