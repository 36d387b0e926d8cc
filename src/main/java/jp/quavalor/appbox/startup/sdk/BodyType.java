/*
 * Tutorial body kinds; @Keep stops code shrinking from removing or renaming them.
 */
package jp.quavalor.appbox.startup.sdk;

import androidx.annotation.Keep;

@Keep
public enum BodyType {
    IMAGE,
    TEXT,
    URL,
    NONE,
}
