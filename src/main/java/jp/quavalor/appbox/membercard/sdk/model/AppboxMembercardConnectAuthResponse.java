package jp.quavalor.appbox.membercard.sdk.model;

/**
 * AppboxMembercardConnectAuthResponseクラスです。
 * プロパティを持たない空クラスです。
 */
public class AppboxMembercardConnectAuthResponse {
}
