/*
 * Carries one carousel item: the title text and its styling, an image URL, and the action to
 * follow with its link type and URL. writeToParcel and the parcel constructor mirror each other
 * field for field. A new field must go at the same position in both, or every later value is read
 * from the wrong offset.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス カルーセルオブジェクト model
 */
public class AppboxPublishedLayoutCarouselObject implements Parcelable {
    public String titleText;
    public String imageUrl;
    public String action;
    public String actionLinkType;
    public String actionUrl;
    public String titleTextColor;
    /**
     * Opacity values are kept as doubles and passed through unchanged; this class enforces no
     * range on them.
     */
    public double titleTextOpacity;
    public boolean titleTextBold;
    public int titleTextSize;
    public String titleTextAlign;
    public String titleTextBackGroundColor;
    public double titleTextBackgroundOpacity;

    public AppboxPublishedLayoutCarouselObject() {
    }

    public AppboxPublishedLayoutCarouselObject(Parcel in) {
        titleText = in.readString();
        imageUrl = in.readString();
        action = in.readString();
        actionLinkType = in.readString();
        actionUrl = in.readString();
        titleTextColor = in.readString();
        titleTextOpacity = in.readDouble();
        // Booleans travel as a single byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        titleTextBold = in.readByte() != 0;
        // readInt and readDouble consume slots of different sizes, so swapping this int with a
        // neighbouring double on one side only would corrupt the rest of the read.
        titleTextSize = in.readInt();
        titleTextAlign = in.readString();
        titleTextBackGroundColor = in.readString();
        titleTextBackgroundOpacity = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleText);
        dest.writeString(imageUrl);
        dest.writeString(action);
        dest.writeString(actionLinkType);
        dest.writeString(actionUrl);
        dest.writeString(titleTextColor);
        dest.writeDouble(titleTextOpacity);
        dest.writeByte((byte) (titleTextBold ? 1 : 0));
        dest.writeInt(titleTextSize);
        dest.writeString(titleTextAlign);
        dest.writeString(titleTextBackGroundColor);
        dest.writeDouble(titleTextBackgroundOpacity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutCarouselObject> CREATOR = new Creator<AppboxPublishedLayoutCarouselObject>() {
        @Override
        public AppboxPublishedLayoutCarouselObject createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutCarouselObject(in);
        }

        @Override
        public AppboxPublishedLayoutCarouselObject[] newArray(int size) {
            return new AppboxPublishedLayoutCarouselObject[size];
        }
    };
}
