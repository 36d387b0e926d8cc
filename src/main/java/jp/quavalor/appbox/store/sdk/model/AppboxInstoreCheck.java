/*
 * Parcelable result of an in-store check: its flags, screen code, URL, store ID, dialog use and
 * display type. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, with booleans as single bytes, so any new field must take the same position in both.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxInstoreCheck implements Parcelable {

    public boolean isEnabled;

    public boolean isInStore;

    public String screenCode;

    public String url;

    public int storeId;

    public boolean isUseDialog;

    public String displayType;

    /**
     * Lets Android rebuild instances from a Parcel, including the nested readParcelable calls made
     * by the response wrappers.
     */
    public static final Creator<AppboxInstoreCheck> CREATOR =
            new Creator<AppboxInstoreCheck>() {
                @Override
                public AppboxInstoreCheck createFromParcel(Parcel source) {
                    return new AppboxInstoreCheck(source);
                }

                @Override
                public AppboxInstoreCheck[] newArray(int size) {
                    return new AppboxInstoreCheck[size];
                }
            };

    public AppboxInstoreCheck() { super(); }

    public AppboxInstoreCheck(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isEnabled   = in.readByte() != 0;
        isInStore   = in.readByte() != 0;
        screenCode  = in.readString();
        url         = in.readString();
        storeId     = in.readInt();
        isUseDialog = in.readByte() != 0;
        displayType = in.readString();
    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isEnabled    ? 1 : 0));
        dest.writeByte((byte) (isInStore    ? 1 : 0));
        dest.writeString(screenCode);
        dest.writeString(url);
        dest.writeInt(storeId);
        dest.writeByte((byte) (isUseDialog  ? 1 : 0));
        dest.writeString(displayType);
    }
}
