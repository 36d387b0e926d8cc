package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 市区町村
 */
public class AppboxStoreCity implements Parcelable {

    public String code;

    public String name;

    public static final Creator<AppboxStoreCity> CREATOR =
            new Creator<AppboxStoreCity>() {
                @Override
                public AppboxStoreCity createFromParcel(Parcel source) {
                    return new AppboxStoreCity(source);
                }

                @Override
                public AppboxStoreCity[] newArray(int size) {
                    return new AppboxStoreCity[size];
                }
            };

    public AppboxStoreCity() { super(); }

    public AppboxStoreCity(Parcel in) {
        code = in.readString();
        name = in.readString();
    }

    @Override public int describeContents() { return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
    }
}
