/*
 * Parcelable wrapper for the favorites that FavoriteCheckRequest parses. The list travels through
 * a Parcel as a typed list of AppboxFavorite, each element using that class's CREATOR.
 */
package jp.quavalor.appbox.favorite.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxFavoriteCheckResponse implements Parcelable {

    public List<AppboxFavorite> favoriteList;

    public AppboxFavoriteCheckResponse() {
        // Explicit no-argument constructor
    }

    public AppboxFavoriteCheckResponse(Parcel in) {
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through
        // AppboxFavorite.CREATOR. A list written as null comes back as null rather than as an
        // empty list.
        favoriteList = in.createTypedArrayList(AppboxFavorite.CREATOR);
    }

    public AppboxFavoriteCheckResponse(List<AppboxFavorite> favoriteList) {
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

    public static final Creator<AppboxFavoriteCheckResponse> CREATOR = new Creator<AppboxFavoriteCheckResponse>() {

        @Override
        public AppboxFavoriteCheckResponse createFromParcel(Parcel in) {
            return new AppboxFavoriteCheckResponse(in);
        }

        @Override
        public AppboxFavoriteCheckResponse[] newArray(int size) {
            return new AppboxFavoriteCheckResponse[size];
        }
    };
}
