/*
 * Result of a token request, holding the token string.
 */
package jp.quavalor.appbox.nocodetracking.sdk.model;

public class AppboxGenerateTokenResponse {
    public String token;
}
