/*
 * Pairs a nullable code with a display name; @Keep stops shrinkers from renaming it.
 */
package jp.quavalor.appbox.store.sdk

import androidx.annotation.Keep

@Keep
data class PrefectureAdapterItem(val code: String?, val name: String)
