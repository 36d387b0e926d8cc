/*
 * Carries one page of published layouts along with the offset and limit of that page. It
 * serialises them to a Parcel as two ints followed by a typed list of AppboxPublishedLayout.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * アプリボックス レイアウト list response data model
 */
public class AppboxPublishedLayoutListResponse implements Parcelable {
    public int offset;
    public int limit;
    /**
     * Not initialised, so it stays null until it is set; a null list written to a parcel also
     * reads back as null.
     */
    public List<AppboxPublishedLayout> publishedLayouts;

    public AppboxPublishedLayoutListResponse() {
    }

    public AppboxPublishedLayoutListResponse(Parcel in) {
        // The two ints must be read before the list because writeToParcel puts them first.
        offset = in.readInt();
        limit = in.readInt();
        publishedLayouts = in.createTypedArrayList(AppboxPublishedLayout.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offset);
        dest.writeInt(limit);
        dest.writeTypedList(publishedLayouts);
    }

    public static final Creator<AppboxPublishedLayoutListResponse> CREATOR = new Creator<AppboxPublishedLayoutListResponse>() {
        @Override
        public AppboxPublishedLayoutListResponse createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutListResponse(in);
        }

        @Override
        public AppboxPublishedLayoutListResponse[] newArray(int size) {
            return new AppboxPublishedLayoutListResponse[size];
        }
    };
}
