/*
 * Parcelable wrapper for the favorites that FavoriteListRequest parses, and the type that
 * FavoriteCommonListCallback casts its response to. The list travels through a Parcel as a typed
 * list of AppboxFavorite.
 */
package jp.quavalor.appbox.favorite.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxFavoriteListResponse implements Parcelable {

    public List<AppboxFavorite> favoriteList;

    public AppboxFavoriteListResponse() {
        // Explicit no-argument constructor
    }

    public AppboxFavoriteListResponse(Parcel in) {
        // createTypedArrayList pairs with writeTypedList in writeToParcel. A null list written out
        // is read back as null, and an empty list is read back as empty.
        favoriteList = in.createTypedArrayList(AppboxFavorite.CREATOR);
    }

    public AppboxFavoriteListResponse(List<AppboxFavorite> favoriteList) {
        this.favoriteList = favoriteList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(favoriteList);
    }

    public static final Creator<AppboxFavoriteListResponse> CREATOR = new Creator<AppboxFavoriteListResponse>() {

        @Override
        public AppboxFavoriteListResponse createFromParcel(Parcel in) {
            return new AppboxFavoriteListResponse(in);
        }

        @Override
        public AppboxFavoriteListResponse[] newArray(int size) {
            return new AppboxFavoriteListResponse[size];
        }
    };
}
