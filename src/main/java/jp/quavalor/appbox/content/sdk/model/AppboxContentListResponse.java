/*
 * Holds one page of content list results together with the offset and limit the server echoed
 * back. It copies the page through an Android Parcel, writing the list first and then the two
 * ints. The constructor reads them back in the same order and rebuilds each row through
 * AppboxContentListItem.CREATOR.
 */
package jp.quavalor.appbox.content.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class AppboxContentListResponse implements Parcelable {

    public ArrayList<AppboxContentListItem> contentList;
    public int offset;
    public int limit;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeTypedList lets each element write itself. The constructor must read the list back
        // with the matching element CREATOR.
        out.writeTypedList(contentList);
        out.writeInt(offset);
        out.writeInt(limit);
    }

    public static final Creator<AppboxContentListResponse> CREATOR = new Creator<AppboxContentListResponse>() {

        @Override
        public AppboxContentListResponse createFromParcel(Parcel in) {
            return new AppboxContentListResponse(in);
        }

        @Override
        public AppboxContentListResponse[] newArray(int size) {
            return new AppboxContentListResponse[size];
        }
    };

    public AppboxContentListResponse() {
    }

    public AppboxContentListResponse(Parcel in) {
        // Uses the item type's CREATOR, so every element must have been written as an
        // AppboxContentListItem.
        contentList = in.createTypedArrayList(AppboxContentListItem.CREATOR);
        offset = in.readInt();
        limit = in.readInt();
    }
}
