/*
 * Describes one block in a layout tab: a kind string, optional lists of static and carousel
 * objects, an optional dynamic object and member card object, and the screen code, layout id and
 * screen pattern it belongs to. writeToParcel and the parcel constructor share one fixed field
 * order. Child lists and objects are handed to their own CREATORs.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * アプリボックス ブロック model
 */
public class AppboxPublishedLayoutBlock implements Parcelable {
    public String blockKind;
    public List<AppboxPublishedLayoutStaticObject> staticObjects;
    public AppboxPublishedLayoutDynamicObject dynamicObject;
    public AppboxPublishedLayoutMemberCardObject memberCardObject;
    public List<AppboxPublishedLayoutCarouselObject> carouselObjects;
    /**
     * Defaults to an empty string for instances built with the no-arg constructor; the parcel
     * constructor overwrites it with the written value, including null.
     */
    public String screenCode = "";
    public int layoutId;
    public String screenPattern;

    public AppboxPublishedLayoutBlock() {
    }

    public AppboxPublishedLayoutBlock(Parcel in) {
        blockKind = in.readString();
        // A typed list comes back null when a null list was written, so consumers must check
        // staticObjects and carouselObjects for null rather than assume empty lists.
        staticObjects = in.createTypedArrayList(AppboxPublishedLayoutStaticObject.CREATOR);
        dynamicObject = in.readParcelable(AppboxPublishedLayoutDynamicObject.class.getClassLoader());
        memberCardObject = in.readParcelable(AppboxPublishedLayoutMemberCardObject.class.getClassLoader());
        carouselObjects = in.createTypedArrayList(AppboxPublishedLayoutCarouselObject.CREATOR);
        screenCode = in.readString();
        layoutId = in.readInt();
        screenPattern = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(blockKind);
        dest.writeTypedList(staticObjects);
        // Each object is written as a full Parcelable that records its class name, so a null
        // dynamicObject or memberCardObject round-trips as null and the reader needs the matching
        // class loader.
        dest.writeParcelable(dynamicObject, flags);
        dest.writeParcelable(memberCardObject, flags);
        dest.writeTypedList(carouselObjects);
        dest.writeString(screenCode);
        dest.writeInt(layoutId);
        dest.writeString(screenPattern);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutBlock> CREATOR = new Creator<AppboxPublishedLayoutBlock>() {
        @Override
        public AppboxPublishedLayoutBlock createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutBlock(in);
        }

        @Override
        public AppboxPublishedLayoutBlock[] newArray(int size) {
            return new AppboxPublishedLayoutBlock[size];
        }
    };
}
