/*
 * Defines the appbox URLs that signal login success and login failure.
 */
package jp.quavalor.appbox.membercard.sdk.view;

public final class AppboxMembercardLoginWebViewClientKt {
    public static final String APPBOX_MEMBERCARD_LOGIN_SUCCESS_URL = "appbox://member/login/success";
    public static final String APPBOX_MEMBERCARD_LOGIN_FAILED_URL  = "appbox://member/login/failed";
}
