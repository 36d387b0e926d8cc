/*
 * Holds one row of a content list and copies it through an Android Parcel. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor reads them back in that same order.
 * AppboxContentListResponse relies on CREATOR to rebuild whole lists. Booleans are stored as
 * single bytes, 1 or 0, and any nonzero byte reads back as true.
 */
package jp.quavalor.appbox.content.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class AppboxContentListItem implements Parcelable {

    public int id;
    public String title;
    public String thumbnailImageUrl;
    public String headline;
    public boolean isNewLabelDisplayed;
    public boolean isFavorite;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(thumbnailImageUrl);
        out.writeString(headline);
        // The order of these two bytes must match the constructor's reads, or the two flags would
        // swap.
        out.writeByte((byte)(isNewLabelDisplayed ? 1 : 0));
        out.writeByte((byte)(isFavorite ? 1 : 0));
    }

    public static final Creator<AppboxContentListItem> CREATOR = new Creator<AppboxContentListItem>() {

        @Override
        public AppboxContentListItem createFromParcel(Parcel in) {
            return new AppboxContentListItem(in);
        }

        @Override
        public AppboxContentListItem[] newArray(int size) {
            return new AppboxContentListItem[size];
        }
    };

    public AppboxContentListItem() {
    }

    public AppboxContentListItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        thumbnailImageUrl = in.readString();
        headline = in.readString();
        isNewLabelDisplayed = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
    }
}
