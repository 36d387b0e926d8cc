/*
 * Parcelable model of one store's detail: ID, name, address, coordinates, image, favorite flag,
 * description, detail items and category IDs. The favorite callbacks set isFavorite after loading.
 * The constructor and writeToParcel share one field order, with storeItems before description, so
 * both must change together.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxStoreDetail implements Parcelable {

    public int storeId;

    /**
     * New instances start with an empty string, but parceling can turn it into null.
     */
    public String storeName = "";

    public String address = "";

    public double latitude;

    public double longitude;

    public String imageUrl;

    public boolean isFavorite;

    public String description;

    public List<AppboxStoreDetailItem> storeItems;

    public List<Integer> categoryIds;

    public static final Creator<AppboxStoreDetail> CREATOR =
            new Creator<AppboxStoreDetail>() {
                @Override
                public AppboxStoreDetail createFromParcel(Parcel source) {
                    return new AppboxStoreDetail(source);
                }

                @Override
                public AppboxStoreDetail[] newArray(int size) {
                    return new AppboxStoreDetail[size];
                }
            };

    public AppboxStoreDetail() { super(); }

    public AppboxStoreDetail(Parcel in) {
        storeId     = in.readInt();
        storeName   = in.readString();
        address     = in.readString();
        latitude    = in.readDouble();
        longitude   = in.readDouble();
        imageUrl    = in.readString();
        isFavorite  = in.readByte() != 0;
        // Items come back as an ArrayList built through AppboxStoreDetailItem.CREATOR.
        storeItems = in.createTypedArrayList(AppboxStoreDetailItem.CREATOR);
        description = in.readString();
        // readArrayList with Integer's loader rebuilds the boxed integers that writeList wrote.
        categoryIds = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override public int describeContents() { return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeId);
        dest.writeString(storeName);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeTypedList(storeItems);
        dest.writeString(description);
        dest.writeList(categoryIds);
    }
}
