/*
 * Converts the raw strings and numbers of published layout models into enums, color ints, alpha
 * values, action URLs and text Entity objects. Most enum lookups uppercase the stored name and
 * fall back to a NONE constant when the name is missing or unknown. Colors come from Android's
 * Color.parseColor, and opacities given as fractions are scaled to 0–255 alpha by getAlpha. The
 * text-entity builders combine these helpers and return null when the text itself is null or
 * empty.
 */
package jp.quavalor.appbox.telretor.sdk

import android.graphics.Color
import androidx.annotation.Keep
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutBlock
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDynamicObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab

//////
// Extension functions to deserialize enum values.
//////

@Keep
internal fun AppboxPublishedLayoutTab.getLayoutKind(): LayoutKind =
    LayoutKind.valueOf(layoutKind.uppercase())

/**
 * Uppercases blockKind and looks it up by constant name; any name with no matching constant yields
 * NONE instead of throwing.
 */
@Keep
internal fun AppboxPublishedLayoutBlock.blockKindOf(): BlockKind =
    try {
        BlockKind.valueOf(blockKind.uppercase())
    } catch (e: IllegalArgumentException) {
        BlockKind.NONE
    }

/**
 * A null action is looked up as "NONE", and an unmatched name is caught, so both cases end at
 * Action.NONE.
 */
@Keep
internal fun AppboxPublishedLayoutStaticObject.actionOf(): Action =
    try {
        Action.valueOf(action?.uppercase() ?: "NONE")
    } catch (e: IllegalArgumentException) {
        Action.NONE
    }

/**
 * Same mapping as the static object's actionOf, applied to the carousel's action field.
 */
@Keep
internal fun AppboxPublishedLayoutCarouselObject.actionOf(): Action =
    try {
        Action.valueOf(action?.uppercase() ?: "NONE")
    } catch (e: IllegalArgumentException) {
        Action.NONE
    }

/**
 * A null actionLinkType, or one naming no constant, resolves to ActionLinkType.NONE.
 */
@Keep
internal fun AppboxPublishedLayoutStaticObject.actionLinkTypeOf(): ActionLinkType =
    try {
        ActionLinkType.valueOf(
            actionLinkType?.uppercase() ?: "NONE"
        )
    } catch (e: IllegalArgumentException) {
        ActionLinkType.NONE
    }

@Keep
internal fun AppboxPublishedLayoutCarouselObject.actionLinkTypeOf(): ActionLinkType =
    try {
        ActionLinkType.valueOf(
            actionLinkType?.uppercase() ?: "NONE"
        )
    } catch (e: IllegalArgumentException) {
        ActionLinkType.NONE
    }

/**
 * target is not null-checked, so only unknown names reach the NONE fallback.
 */
@Keep
internal fun AppboxPublishedLayoutDynamicObject.getTarget(): DynamicObjectTarget =
    try {
        DynamicObjectTarget.valueOf(
            target.uppercase()
        )
    } catch (e: IllegalArgumentException) {
        DynamicObjectTarget.NONE
    }

    /**
     * Null or empty gives opaque white; any other string goes to Color.parseColor, which throws
     * IllegalArgumentException for an unrecognized format, and nothing here catches it.
     */
    @Keep
    internal fun String?.parseColor(): Int =
        if (this.isNullOrEmpty()) Color.WHITE else Color.parseColor(this)

/**
 * Scales a 0–1 fraction to an alpha byte and truncates, e.g. 0.5 gives 127; nothing clamps inputs
 * outside 0–1.
 */
@Keep
internal fun getAlpha(percentage: Double): Int =
    (255f * percentage).toInt()

@Keep
internal fun AppboxPublishedLayoutStaticObject.getLineColor(): Int =
    try {
        // Opacity 0.5 becomes 127, formatted as the two-digit hex alpha "7F".
        val alphaPrefix = "%02X".format((lineOpacity * 255f).toInt())
        // Replacing '#' with the alpha turns "#FF0000" into "#7FFF0000", the #AARRGGBB form.
        val hexColor = "#${lineColor.replace("#", alphaPrefix)}" // Add alpha
        Color.parseColor(hexColor)
    } catch (e: IllegalArgumentException) {
        // Taken when the composed string fails to parse, for example when lineColor already holds
        // eight hex digits; the raw color is then used without the opacity.
        Color.parseColor(lineColor)
    }

@Keep
internal fun AppboxPublishedLayoutStaticObject.getBackgroundColor(): Int =
    Color.parseColor(backgroundColor)

/**
 * Background opacity is kept as a separate alpha; the color from getBackgroundColor carries no
 * alpha of its own.
 */
@Keep
internal fun AppboxPublishedLayoutStaticObject.getBackGroundAlpha(): Int =
    getAlpha(backgroundOpacity)

/**
 * Replaces every "{value}" placeholder with the reader result as given, without encoding;
 * "id={value}" with "42" gives "id=42".
 */
@Keep
internal fun AppboxPublishedLayoutCarouselObject.parseUrlWithReaderResult(readerResult: String): String =
    actionUrl.replace("{value}", readerResult)

@Keep
internal fun AppboxPublishedLayoutStaticObject.parseUrlWithReaderResult(readerResult: String): String =
    actionUrl.replace("{value}", readerResult)

/**
 * Text alignment goes through TextAlign.valueOf with no fallback, so an unknown alignment name
 * throws.
 */
@Keep
internal fun AppboxPublishedLayoutStaticObject.toBodyTextEntity(): Entity? =
    if(bodyText.isNullOrEmpty()) {
        null
    } else {
        Entity(
            text = bodyText,
            color = Color.parseColor(bodyTextColor),
            alpha = getAlpha(bodyTextOpacity.toDouble()),
            isBold = bodyTextBold,
            textSizeDp = bodyTextSize,
            textAlign = TextAlign.valueOf(bodyTextAlign.uppercase())
        )
    }

@Keep
internal fun AppboxPublishedLayoutStaticObject.toTitleTextEntity(): Entity? =
    if(titleText.isNullOrEmpty()) {
        null
    } else {
        Entity(
            text = titleText,
            color = Color.parseColor(titleTextColor),
            alpha = getAlpha(titleTextOpacity.toDouble()),
            isBold = titleTextBold,
            textSizeDp = titleTextSize,
            textAlign = TextAlign.valueOf(titleTextAlign.uppercase())
        )
    }

/**
 * Unlike the other color fields here, the background color uses the String parseColor extension,
 * so a null or empty value becomes white.
 */
@Keep
internal fun AppboxPublishedLayoutCarouselObject.toTitleTextEntity(): Entity? =
    if(titleText.isNullOrEmpty()) {
        null
    } else {
        Entity(
            text = titleText,
            color = Color.parseColor(titleTextColor),
            alpha = getAlpha(titleTextOpacity.toDouble()),
            isBold = titleTextBold,
            textSizeDp = titleTextSize,
            textAlign = TextAlign.valueOf(titleTextAlign.uppercase()),
            backgroundColor = titleTextBackGroundColor.parseColor(),
            backgroundAlpha = getAlpha(titleTextBackgroundOpacity.toDouble())
        )
    }
