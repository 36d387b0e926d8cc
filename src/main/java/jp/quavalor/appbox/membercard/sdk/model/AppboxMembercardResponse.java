/*
 * Holds the single member card that MembercardRequest built from the reply.
 */
package jp.quavalor.appbox.membercard.sdk.model;

/**
 * AppboxMembercardResponseクラスです。
 * 会員証情報取得APIからのレスポンスを格納するクラスです。
 */
public class AppboxMembercardResponse {
    public AppboxMembercard membercard;
}
