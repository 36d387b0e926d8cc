/*
 * Where a link opens: web view, browser, app, or none.
 */
package jp.quavalor.appbox.telretor.sdk;

import androidx.annotation.Keep;

@Keep
public enum ActionLinkType {
    WEBVIEW,
    BROWSER,
    APP,
    NONE
}
