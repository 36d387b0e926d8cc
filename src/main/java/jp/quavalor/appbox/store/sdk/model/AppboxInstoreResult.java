/*
 * Parcelable result of an in-store visit that combines the check, the store name and a revisit
 * flag. Fields are parceled in the order check, name, flag, and the Parcel constructor must read
 * them in that same order.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxInstoreResult implements Parcelable {

    public AppboxInstoreCheck appboxInstoreCheck;

    public String storeName;

    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    public boolean isReVisiting;

    public static final Creator<AppboxInstoreResult> CREATOR =
            new Creator<AppboxInstoreResult>() {
                @Override
                public AppboxInstoreResult createFromParcel(Parcel source) {
                    return new AppboxInstoreResult(source);
                }

                @Override
                public AppboxInstoreResult[] newArray(int size) {
                    return new AppboxInstoreResult[size];
                }
            };

    public AppboxInstoreResult() { super(); }

    public AppboxInstoreResult(AppboxInstoreCheck instoreCheck, String storeName, boolean isReVisiting) {
        super();
        this.appboxInstoreCheck = instoreCheck;
        this.storeName = storeName;
        this.isReVisiting = isReVisiting;
    }

    public AppboxInstoreResult(Parcel in) {
        // The nested check is read with its own class loader so that its CREATOR can be found.
        appboxInstoreCheck  = in.readParcelable(AppboxInstoreCheck.class.getClassLoader());
        storeName           = in.readString();
        isReVisiting        = in.readByte() != 0;
    }

    @Override public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(appboxInstoreCheck, flags);
        dest.writeString(storeName);
        dest.writeByte((byte) (isReVisiting ? 1 : 0));
    }
}
