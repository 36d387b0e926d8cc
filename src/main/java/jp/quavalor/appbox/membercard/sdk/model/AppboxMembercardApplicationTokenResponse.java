/*
 * Holds the token string parsed from the application token reply.
 */
package jp.quavalor.appbox.membercard.sdk.model;

public class AppboxMembercardApplicationTokenResponse {

    public String token;
}
