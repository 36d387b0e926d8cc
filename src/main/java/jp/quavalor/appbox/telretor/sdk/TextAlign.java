/*
 * Horizontal text alignment choices: left, center or right, kept by @Keep.
 */
package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

@Keep
public enum TextAlign {
    LEFT,
    CENTER,
    RIGHT
}
