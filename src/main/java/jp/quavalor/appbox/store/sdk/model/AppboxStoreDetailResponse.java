/*
 * Parcelable wrapper around one AppboxStoreDetail. StoreDetailFavoriteChecker casts a successful
 * result to this type, and the callback then sets the detail's isFavorite flag.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxStoreDetailResponse implements Parcelable {

    /**
     * The favorite callbacks change this object in place, so the caller receives the same
     * instance.
     */
    public AppboxStoreDetail appboxStoreDetail;

    public static final Creator<AppboxStoreDetailResponse> CREATOR =
            new Creator<AppboxStoreDetailResponse>() {
                @Override
                public AppboxStoreDetailResponse createFromParcel(Parcel source) {
                    return new AppboxStoreDetailResponse(source);
                }

                @Override
                public AppboxStoreDetailResponse[] newArray(int size) {
                    return new AppboxStoreDetailResponse[size];
                }
            };

    public AppboxStoreDetailResponse() { super(); }

    public AppboxStoreDetailResponse(AppboxStoreDetail detail) { appboxStoreDetail = detail; }

    /**
     * The nested detail is read back with its own class loader; a null detail stays null.
     */
    public AppboxStoreDetailResponse(Parcel in) { appboxStoreDetail = in.readParcelable(AppboxStoreDetail.class.getClassLoader()); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(appboxStoreDetail, flags); }
}
