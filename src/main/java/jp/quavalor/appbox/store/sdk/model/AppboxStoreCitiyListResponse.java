/*
 * Parcelable holder of a city list, written with writeTypedList and rebuilt with
 * createTypedArrayList using AppboxStoreCity.CREATOR.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppboxStoreCitiyListResponse implements Parcelable {

    public List<AppboxStoreCity> cities;

    public AppboxStoreCitiyListResponse(List<AppboxStoreCity> cities) { this.cities = cities; }

    public static final Creator<AppboxStoreCitiyListResponse> CREATOR =
            new Creator<AppboxStoreCitiyListResponse>() {
                @Override
                public AppboxStoreCitiyListResponse createFromParcel(Parcel source) { return new AppboxStoreCitiyListResponse(source); }

                @Override
                public AppboxStoreCitiyListResponse[] newArray(int size) { return new AppboxStoreCitiyListResponse[size]; }
            };

    /**
     * Reading yields a new ArrayList; a list parceled as null comes back as null.
     */
    public AppboxStoreCitiyListResponse(Parcel in) { cities = in.createTypedArrayList(AppboxStoreCity.CREATOR); }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeTypedList(cities); }
}
