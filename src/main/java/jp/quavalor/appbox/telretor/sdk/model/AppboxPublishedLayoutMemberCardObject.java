/*
 * Stores the display switches of a member card block, which decide whether the barcode, number,
 * points, rank and menu are shown, plus the barcode standard string. Each switch travels as one
 * byte, and the string sits between the first and second switch. writeToParcel and the parcel
 * constructor use that same order.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス 会員証オブジェクト model
 */
public class AppboxPublishedLayoutMemberCardObject implements Parcelable {
    public boolean isVisibleBarcode;
    public String barcodeStandard;
    public boolean isVisibleNumber;
    public boolean isVisiblePoints;
    public boolean isVisibleRank;
    public boolean isVisibleMenu;

    public AppboxPublishedLayoutMemberCardObject() {
    }

    public AppboxPublishedLayoutMemberCardObject(Parcel in) {
        // Any nonzero byte reads as true, while the writer only emits 1 or 0.
        isVisibleBarcode = in.readByte() != 0;
        // The string has to be read here, after the barcode flag, because that is where
        // writeToParcel puts it; moving it shifts every later value.
        barcodeStandard = in.readString();
        isVisibleNumber = in.readByte() != 0;
        isVisiblePoints = in.readByte() != 0;
        isVisibleRank = in.readByte() != 0;
        isVisibleMenu = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isVisibleBarcode ? 1 : 0));
        dest.writeString(barcodeStandard);
        dest.writeByte((byte) (isVisibleNumber ? 1 : 0));
        dest.writeByte((byte) (isVisiblePoints ? 1 : 0));
        dest.writeByte((byte) (isVisibleRank ? 1 : 0));
        dest.writeByte((byte) (isVisibleMenu ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutMemberCardObject> CREATOR = new Creator<AppboxPublishedLayoutMemberCardObject>() {
        @Override
        public AppboxPublishedLayoutMemberCardObject createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutMemberCardObject(in);
        }

        @Override
        public AppboxPublishedLayoutMemberCardObject[] newArray(int size) {
            return new AppboxPublishedLayoutMemberCardObject[size];
        }
    };
}
