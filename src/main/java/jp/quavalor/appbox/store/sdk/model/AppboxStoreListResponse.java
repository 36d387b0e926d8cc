/*
 * Parcelable wrapper around one AppboxStoreList. StoreListFavoriteChecker casts a successful
 * result to this type, and FavoriteStoreListCallback marks its entries before the response is
 * forwarded.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxStoreListResponse implements Parcelable {

    public AppboxStoreList appboxStoreList;

    public static final Creator<AppboxStoreListResponse> CREATOR =
            new Creator<AppboxStoreListResponse>() {
                @Override
                public AppboxStoreListResponse createFromParcel(Parcel source) {
                    return new AppboxStoreListResponse(source);
                }

                @Override
                public AppboxStoreListResponse[] newArray(int size) {
                    return new AppboxStoreListResponse[size];
                }
            };

    public AppboxStoreListResponse() { super(); }

    public AppboxStoreListResponse(AppboxStoreList list) {
        appboxStoreList = list;
    }

    public AppboxStoreListResponse(Parcel in) {
        // The nested list is read with AppboxStoreList's class loader, matching writeParcelable; a
        // null list stays null.
        appboxStoreList = in.readParcelable(AppboxStoreList.class.getClassLoader());
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appboxStoreList, flags);
    }
}
