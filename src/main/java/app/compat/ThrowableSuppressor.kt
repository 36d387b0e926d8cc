/*
 * Adds a suppressed exception to a cause. Below API level 19 it uses the platform base
 * implementation, otherwise Throwable.addSuppressed; the API level is read once by reflection.
 */
package app.compat

import app.platform.PlatformSupport

open class ThrowableSuppressor : PlatformSupport() {

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Below API level 19 the base implementation is used; an unknown level uses Throwable.addSuppressed.
        val apiLevel = ApiLevel.apiLevel
        if (apiLevel != null && apiLevel < 19) {
            super.addSuppressed(cause, exception)
        } else {
            cause.addSuppressed(exception)
        }
    }

    object ApiLevel {
        private fun getApiLevel(): Int? {
            return runCatching {
                // Reflection means no Android class is needed here: any failure, a non-Int value
                // or a level of zero or below leaves apiLevel null.
                Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
            }.getOrNull()?.takeIf { it > 0 }
        }

        val apiLevel = getApiLevel()
    }
}
