/*
 * Holds the settings of a dynamic block: a target string, item and column counts, a category id
 * and, for favourite blocks, a favourite type. The parcel constructor reads the three ints between
 * the two strings, in the same order writeToParcel writes them.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス 動的オブジェクト model
 */
public class AppboxPublishedLayoutDynamicObject implements Parcelable {
    public String target;
    /**
     * The counts and the category id are copied as plain ints with no check, so zero or negative
     * values pass through unchanged.
     */
    public int itemCount;
    public int columnCount;
    public int categoryId;
    public String favoriteType; // お気に入りブロックの場合

    public AppboxPublishedLayoutDynamicObject() {
    }

    public AppboxPublishedLayoutDynamicObject(Parcel in) {
        target = in.readString();
        itemCount = in.readInt();
        columnCount = in.readInt();
        categoryId = in.readInt();
        // readString gives null when null was written, so favoriteType is null for blocks that
        // never set it.
        favoriteType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeInt(itemCount);
        dest.writeInt(columnCount);
        dest.writeInt(categoryId);
        dest.writeString(favoriteType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutDynamicObject> CREATOR = new Creator<AppboxPublishedLayoutDynamicObject>() {
        @Override
        public AppboxPublishedLayoutDynamicObject createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutDynamicObject(in);
        }

        @Override
        public AppboxPublishedLayoutDynamicObject[] newArray(int size) {
            return new AppboxPublishedLayoutDynamicObject[size];
        }
    };
}
