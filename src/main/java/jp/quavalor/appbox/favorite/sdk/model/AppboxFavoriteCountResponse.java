/*
 * Plain result of the count request: an object id and its favorite count.
 */
package jp.quavalor.appbox.favorite.sdk.model;

public class AppboxFavoriteCountResponse {

    public String object_id;
    public int count;
}
