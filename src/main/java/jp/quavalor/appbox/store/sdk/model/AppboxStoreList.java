/*
 * Parcelable page of stores with its offset, limit and entries, parceled as two ints followed by a
 * typed list, in that order.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AppboxStoreList implements Parcelable {

    public int offset;

    public int limit;

    /**
     * The favorite checkers iterate over this list, and StoreListFavoriteChecker calls isEmpty on
     * it, so it must be non-null when handed to them.
     */
    public ArrayList<AppboxStoreListData> storeList;

    public static final Creator<AppboxStoreList> CREATOR =
            new Creator<AppboxStoreList>() {
                @Override
                public AppboxStoreList createFromParcel(Parcel source) {
                    return new AppboxStoreList(source);
                }

                @Override
                public AppboxStoreList[] newArray(int size) {
                    return new AppboxStoreList[size];
                }
            };

    public AppboxStoreList() {
        super();

    }

    public AppboxStoreList(Parcel in) {
        offset = in.readInt();
        limit = in.readInt();
        // Rebuilt as a new ArrayList through AppboxStoreListData.CREATOR.
        storeList = in.createTypedArrayList(AppboxStoreListData.CREATOR);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(offset);
        dest.writeInt(limit);
        dest.writeTypedList(storeList);
    }
}
