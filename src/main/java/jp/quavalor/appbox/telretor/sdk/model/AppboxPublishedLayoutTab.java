/*
 * Describes one tab of a layout, made of a label, a layout kind, a list of blocks and an optional
 * html object, and carries it through a Parcel. The parcel order is label, layoutKind, blocks,
 * html, which differs from the order the fields are declared in. The constructor and writeToParcel
 * must keep that parcel order in step, not the declaration order.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * アプリボックス レイアウトタブ model
 */
public class AppboxPublishedLayoutTab implements Parcelable {
    /**
     * Empty by default for new instances, but the parcel constructor replaces it and leaves it
     * null if a null list was written.
     */
    public List<AppboxPublishedLayoutBlock> blocks = new ArrayList<>(0);
    public String label;
    public String layoutKind;
    public AppboxPublishedLayoutHtml html;

    public AppboxPublishedLayoutTab() {
    }

    public AppboxPublishedLayoutTab(Parcel in) {
        label = in.readString();
        layoutKind = in.readString();
        blocks = in.createTypedArrayList(AppboxPublishedLayoutBlock.CREATOR);
        // Read with the class loader of AppboxPublishedLayoutHtml so the nested Parcelable class
        // can be resolved; a null written value reads back as null.
        html = in.readParcelable(AppboxPublishedLayoutHtml.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(layoutKind);
        dest.writeTypedList(blocks);
        dest.writeParcelable(html, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutTab> CREATOR = new Creator<AppboxPublishedLayoutTab>() {
        @Override
        public AppboxPublishedLayoutTab createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutTab(in);
        }

        @Override
        public AppboxPublishedLayoutTab[] newArray(int size) {
            return new AppboxPublishedLayoutTab[size];
        }
    };
}
