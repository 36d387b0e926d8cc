/*
 * Reports whether the device runs Tiramisu or later, and also accepts an S_V2 preview build whose
 * codename sorts at or after Tiramisu. Initializing the object also queries SDK extension versions
 * for several extension ids and discards the results.
 */
package sdk.compat

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object VersionCompat {

    init {
        val sdkVersion = Build.VERSION.SDK_INT
        // Each query is guarded by API 30 because SdkExtensions exists only from R onward.
        if (sdkVersion >= Build.VERSION_CODES.R) { ExtensionVersions.extensionVersion(30) }
        if (sdkVersion >= Build.VERSION_CODES.R) { ExtensionVersions.extensionVersion(31) }
        if (sdkVersion >= Build.VERSION_CODES.R) { ExtensionVersions.extensionVersion(33) }
        if (sdkVersion >= Build.VERSION_CODES.R) { ExtensionVersions.extensionVersion(1000000) }
    }

    object ExtensionVersions {
        fun extensionVersion(version: Int): Int {
            return SdkExtensions.getExtensionVersion(version)
        }
    }


    fun isTiramisuOrLater(): Boolean = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> true
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 -> {
            val release = Build.VERSION.CODENAME
            // The codename REL marks a released build, so a released S_V2 is not Tiramisu.
            if ("REL" == release) {
                false
            } else {
                // The comparison works on uppercase strings: TIRAMISU compared with TIRAMISU gives
                // 0, which returns true, while S sorts before T, which returns false.
                release.uppercase(Locale.ROOT)
                    .compareTo("Tiramisu".uppercase(Locale.ROOT)) >= 0
            }
        }
        else -> false
    }

}
