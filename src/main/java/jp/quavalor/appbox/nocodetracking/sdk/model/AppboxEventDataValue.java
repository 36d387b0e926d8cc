package jp.quavalor.appbox.nocodetracking.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One key/value pair of an event definition.
 */
public class AppboxEventDataValue implements Parcelable {
    public static final Parcelable.Creator<AppboxEventDataValue> CREATOR = new Parcelable.Creator<AppboxEventDataValue>() {
        @Override // android.os.Parcelable.Creator
        public final AppboxEventDataValue createFromParcel(Parcel parcel) {
            return new AppboxEventDataValue(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final AppboxEventDataValue[] newArray(int i) {
            return new AppboxEventDataValue[i];
        }
    };
    public String key;
    public String value;

    public AppboxEventDataValue() {
    }

    public AppboxEventDataValue(Parcel parcel) {
        this.key = parcel.readString();
        this.value = parcel.readString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.key);
        parcel.writeString(this.value);
    }
}
