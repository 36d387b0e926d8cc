/*
 * Extension helpers over the startup response models. isUpdateTarget compares the server's version
 * string with the installed versionName segment by segment. bodyTypeIs maps a tutorial's free-text
 * body type onto the BodyType enum, falling back to NONE. enabledTutorialList copies only the
 * tutorials whose isTutorialEnabled flag is set into a new ArrayList.
 */
package jp.quavalor.appbox.startup.sdk

import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorial
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse

@Keep
fun AppboxStartupAppUpdateResponse.isUpdateTarget(context: Context): Boolean {
    val packageInfo = context.packageManager.getPackageInfo(
        context.packageName, PackageManager.GET_META_DATA
    )
    val currentVersion: String = packageInfo.versionName
    // Both strings must contain only digits and dots; a value such as "1.2-beta" on either side
    // means no update.
    val numberFormat = Pattern.compile("^[\\d.]+$")
    return if (numberFormat.matcher(version).matches() && numberFormat.matcher(currentVersion)
            .matches()
    ) {
        val currentVersionList = currentVersion.split(".")
        val newVersionList = version.split(".")
        // The segment counts must match, so "1.2" against "1.2.0" is never treated as an update.
        if (currentVersionList.size != newVersionList.size) {
            false
        } else {
            var updateTarget = false
            // The first differing segment decides: installed 1.2.3 against server 1.3.0 gives true
            // at index 1, while identical versions leave the result false.
            for (currentVersionNumber in newVersionList.withIndex()) {
                val newVersionNumber = currentVersionNumber.value.toInt()
                val oldVersionNumber: Int = currentVersionList[currentVersionNumber.index].toInt()
                if (newVersionNumber > oldVersionNumber) {
                    updateTarget = true
                    break
                } else if (newVersionNumber < oldVersionNumber) {
                    updateTarget = false
                    break
                }
            }
            updateTarget
        }
    } else {
        false
    }
}

@Keep
fun AppboxStartupTutorial.bodyTypeIs(): BodyType {
    val type = try {
        // A null bodyType becomes NONE, and a name with no matching constant is caught and also
        // mapped to NONE.
        BodyType.valueOf(bodyType?.uppercase(Locale.ROOT) ?: "NONE")
    } catch (e: IllegalArgumentException) {
        BodyType.NONE
    }
    return type
}

@Keep
fun AppboxStartupTutorialListResponse.enabledTutorialList(): ArrayList<AppboxStartupTutorial> =
    ArrayList(tutorials.filter { it.isTutorialEnabled })
