/*
 * Holds the tab list of a layout's JSON body and carries it through a Parcel as one typed list,
 * with each tab rebuilt by AppboxPublishedLayoutTab.CREATOR.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリボックス レイアウトJson model
 */
public class AppboxPublishedLayoutJson implements Parcelable {
    /**
     * Starts empty for new instances, but the parcel constructor replaces it and yields null if a
     * null list was written, so this default does not guarantee a non-null list.
     */
    public List<AppboxPublishedLayoutTab> tabs = new ArrayList<>(0);

    public AppboxPublishedLayoutJson() {
    }

    public AppboxPublishedLayoutJson(Parcel in) {
        tabs = in.createTypedArrayList(AppboxPublishedLayoutTab.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tabs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutJson> CREATOR = new Creator<AppboxPublishedLayoutJson>() {
        @Override
        public AppboxPublishedLayoutJson createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutJson(in);
        }

        @Override
        public AppboxPublishedLayoutJson[] newArray(int size) {
            return new AppboxPublishedLayoutJson[size];
        }
    };
}
