package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 都道府県
 */
public class AppboxStorePrefecture implements Parcelable {

    public String code;

    public String name;

    public static final Creator<AppboxStorePrefecture> CREATOR =
            new Creator<AppboxStorePrefecture>() {
                @Override
                public AppboxStorePrefecture createFromParcel(Parcel source) {
                    return new AppboxStorePrefecture(source);
                }

                @Override
                public AppboxStorePrefecture[] newArray(int size) {
                    return new AppboxStorePrefecture[size];
                }
            };

    public AppboxStorePrefecture() { super(); }

    public AppboxStorePrefecture(Parcel in) {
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
