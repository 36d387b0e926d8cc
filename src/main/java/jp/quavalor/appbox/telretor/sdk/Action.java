/*
 * Action kinds kept by @Keep: link, text copy, reader, none.
 */
package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

@Keep
public enum Action {
    LINK,
    TEXTCOPY,
    READER,
    NONE
}
