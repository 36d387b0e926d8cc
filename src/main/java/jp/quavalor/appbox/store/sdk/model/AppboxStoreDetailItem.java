/*
 * Parcelable label, type and value entry for a store detail. It also serves as an
 * AppboxInfoSectionItem through label(), type() and value(), which return the matching fields
 * directly.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import jp.quavalor.appbox.core.sdk.model.AppboxInfoSectionItem;

public class AppboxStoreDetailItem extends AppboxInfoSectionItem implements Parcelable {

    /**
     * Parceled first as an int, but not exposed through the section item accessors.
     */
    public int    storeItemLabelId;

    public String label;

    public String type;

    public String value;

    public static final Creator<AppboxStoreDetailItem> CREATOR =
            new Creator<AppboxStoreDetailItem>() {
                @Override
                public AppboxStoreDetailItem createFromParcel(Parcel source) {
                    return new AppboxStoreDetailItem(source);
                }

                @Override
                public AppboxStoreDetailItem[] newArray(int size) {
                    return new AppboxStoreDetailItem[size];
                }
            };

    public AppboxStoreDetailItem() { super(); }

    /**
     * Only the four fields declared here are read, in the same order that writeToParcel writes
     * them.
     */
    public AppboxStoreDetailItem(Parcel in) {
        storeItemLabelId    = in.readInt();
        label               = in.readString();
        type                = in.readString();
        value               = in.readString();
    }

    @Override public int describeContents() { return 0;}

    @Override public String label() { return label; }

    @Override public String type() { return type; }

    @Override public String value() { return value; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeItemLabelId);
        dest.writeString(label);
        dest.writeString(type);
        dest.writeString(value);
    }
}
