/*
 * Parcelable holder for one favorite's object id, written to a Parcel and read back from it as a
 * single string.
 */
package jp.quavalor.appbox.favorite.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxFavorite implements Parcelable {

    public String objectId;

    public AppboxFavorite() {
        // Explicit no-argument constructor
    }

    public AppboxFavorite(Parcel in) {
        // This reads the same single string that writeToParcel writes, so the order of the two
        // must stay matched.
        objectId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
    }

    public static final Creator<AppboxFavorite> CREATOR = new Creator<AppboxFavorite>() {

        @Override
        public AppboxFavorite createFromParcel(Parcel in) {
            return new AppboxFavorite(in);
        }

        @Override
        public AppboxFavorite[] newArray(int size) {
            return new AppboxFavorite[size];
        }
    };
}
