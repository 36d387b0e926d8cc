/*
 * Parcelable holder of a prefecture list, written with writeTypedList and rebuilt with
 * createTypedArrayList through AppboxStorePrefecture.CREATOR.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxStorePrefectureListResponse implements Parcelable {

    public List<AppboxStorePrefecture> prefectures;

    /**
     * Stores the given list reference itself, so later changes to that list show up here.
     */
    public AppboxStorePrefectureListResponse(List<AppboxStorePrefecture> prefectures) { this.prefectures = prefectures; }

    public static final Creator<AppboxStorePrefectureListResponse> CREATOR =
            new Creator<AppboxStorePrefectureListResponse>() {
                @Override
                public AppboxStorePrefectureListResponse createFromParcel(Parcel source) { return new AppboxStorePrefectureListResponse(source); }

                @Override
                public AppboxStorePrefectureListResponse[] newArray(int size) { return new AppboxStorePrefectureListResponse[size]; }
            };

    /**
     * The list comes back as a new ArrayList; a null list parcels and returns as null.
     */
    public AppboxStorePrefectureListResponse(Parcel in) { prefectures = in.createTypedArrayList(AppboxStorePrefecture.CREATOR); }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeTypedList(prefectures); }
}
