/*
 * Carries one resolved text block's content, color, 0–255 alpha, size, alignment and optional
 * background.
 */
package jp.quavalor.appbox.telretor.sdk

import androidx.annotation.Keep

@Keep
internal data class Entity(
    val text: String,
    val color: Int,
    val alpha: Int,
    val isBold: Boolean,
    val textSizeDp: Int,
    val textAlign: TextAlign,
    val backgroundColor: Int? = null,
    var backgroundAlpha: Int? = null
)
