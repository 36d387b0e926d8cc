package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One store of a store list page.
 */
public class AppboxStoreListData implements Parcelable {

    public int id;

    public String name;

    public String address;

    public String thumbnailImageUrl;

    public double latitude;

    public double longitude;

    public boolean isFavorite;

    public static final Creator<AppboxStoreListData> CREATOR =
            new Creator<AppboxStoreListData>() {
                @Override
                public AppboxStoreListData createFromParcel(Parcel source) {
                    return new AppboxStoreListData(source);
                }

                @Override
                public AppboxStoreListData[] newArray(int size) {
                    return new AppboxStoreListData[size];
                }
            };

    public AppboxStoreListData() { super(); }

    public AppboxStoreListData(Parcel in) {
        id                  = in.readInt();
        name                = in.readString();
        address             = in.readString();
        thumbnailImageUrl   = in.readString();
        latitude            = in.readDouble();
        longitude           = in.readDouble();
        isFavorite          = in.readByte() != 0;
    }

    @Override public int describeContents() { return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(thumbnailImageUrl);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }
}
