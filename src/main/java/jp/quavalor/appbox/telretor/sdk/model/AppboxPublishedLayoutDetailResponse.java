/*
 * Wraps a single AppboxPublishedLayout as the payload of a detail response and lets it pass
 * through a Parcel. The only field is written as a nested Parcelable, so the layout's own CREATOR
 * does the real work and a null layout round-trips as null.
 */
package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス レイアウト detail response data model
 */
public class AppboxPublishedLayoutDetailResponse implements Parcelable {
    public AppboxPublishedLayout appboxPublishedLayout;

    public AppboxPublishedLayoutDetailResponse() {
    }

    /**
     * Stores the given layout by reference, so the caller's object and this response share one
     * instance.
     */
    public AppboxPublishedLayoutDetailResponse(AppboxPublishedLayout appboxPublishedLayout) {
        this.appboxPublishedLayout = appboxPublishedLayout;
    }

    public AppboxPublishedLayoutDetailResponse(Parcel in) {
        appboxPublishedLayout = in.readParcelable(AppboxPublishedLayout.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(appboxPublishedLayout, flags);
    }

    public static final Creator<AppboxPublishedLayoutDetailResponse> CREATOR = new Creator<AppboxPublishedLayoutDetailResponse>() {
        @Override
        public AppboxPublishedLayoutDetailResponse createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutDetailResponse(in);
        }

        @Override
        public AppboxPublishedLayoutDetailResponse[] newArray(int size) {
            return new AppboxPublishedLayoutDetailResponse[size];
        }
    };
}
