/*
 * Parcelable wrapper holding one AppboxInstoreCheck. It parcels the nested object with
 * writeParcelable and reads it back with readParcelable, using that class's loader.
 */
package jp.quavalor.appbox.store.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppboxInstoreCheckResponse implements Parcelable {

    public AppboxInstoreCheck appboxInstoreCheck;

    public AppboxInstoreCheckResponse(AppboxInstoreCheck check)   { appboxInstoreCheck = check; }

    public static final Creator<AppboxInstoreCheckResponse> CREATOR =
            new Creator<AppboxInstoreCheckResponse>() {
                @Override
                public AppboxInstoreCheckResponse createFromParcel(Parcel source) { return new AppboxInstoreCheckResponse(source); }

                @Override
                public AppboxInstoreCheckResponse[] newArray(int size) { return new AppboxInstoreCheckResponse[size]; }
            };

    public AppboxInstoreCheckResponse()     { super(); }

    /**
     * A null check survives the round trip, because writeParcelable records null and
     * readParcelable returns it.
     */
    public AppboxInstoreCheckResponse(Parcel in) { appboxInstoreCheck = in.readParcelable(AppboxInstoreCheck.class.getClassLoader()); }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeParcelable(appboxInstoreCheck, flags); }
}
