/*
 * Records whether the authentication call ended with HTTP status 201.
 */
package jp.quavalor.appbox.membercard.sdk.model;

public class AppboxMembercardAuthenticationResponse {

    public boolean isSuccess;

    public AppboxMembercardAuthenticationResponse(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
