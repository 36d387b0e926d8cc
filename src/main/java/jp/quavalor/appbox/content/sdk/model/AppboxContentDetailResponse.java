/*
 * Wraps the single detail object that a content detail response is parsed into.
 */
package jp.quavalor.appbox.content.sdk.model;

@SuppressWarnings("unused")
public class AppboxContentDetailResponse {

    public AppboxContentDetail content;
}
