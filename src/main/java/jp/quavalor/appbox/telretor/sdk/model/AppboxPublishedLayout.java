/*
 * Holds one published layout record: ids, an A/B test flag, the screen pattern and code, the
 * layout name and the nested layout JSON. It moves that record across Android Parcels. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR hands
 * that constructor to the framework. The nested layoutJson is written as a Parcelable, so its own
 * CREATOR rebuilds it.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス レイアウト model
 */
public class AppboxPublishedLayout implements Parcelable {
    public int id;
    public boolean isABTest;
    public String screenPattern;
    public String screenCode;
    public int layoutId;
    public String layoutName;
    /**
     * Starts as an empty object so new instances have no null tree, but the parcel constructor
     * replaces it with whatever was written, and that is null if null was written.
     */
    public AppboxPublishedLayoutJson layoutJson = new AppboxPublishedLayoutJson();

    /**
     * Returns screenPattern only when isABTest is set. For example, isABTest false with
     * screenPattern "B" yields null, so callers get null whenever the layout is not an A/B test.
     */
    public String getABTestScreenPattern() {
        if (!isABTest) {
            return null;
        }
        return screenPattern;
    }

    public AppboxPublishedLayout() {
    }

    public AppboxPublishedLayout(Parcel in) {
        id = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel; any
        // other value, even a nonzero one, reads back as false.
        isABTest = in.readInt() == 1;
        screenPattern = in.readString();
        screenCode = in.readString();
        layoutId = in.readInt();
        layoutName = in.readString();
        layoutJson = in.readParcelable(AppboxPublishedLayoutJson.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(isABTest ? 1 : 0);
        dest.writeString(screenPattern);
        dest.writeString(screenCode);
        dest.writeInt(layoutId);
        dest.writeString(layoutName);
        dest.writeParcelable(layoutJson, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayout> CREATOR = new Creator<AppboxPublishedLayout>() {
        @Override
        public AppboxPublishedLayout createFromParcel(Parcel in) {
            return new AppboxPublishedLayout(in);
        }

        @Override
        public AppboxPublishedLayout[] newArray(int size) {
            return new AppboxPublishedLayout[size];
        }
    };
}
