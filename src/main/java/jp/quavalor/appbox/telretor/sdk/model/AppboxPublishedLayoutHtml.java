package jp.quavalor.appbox.telretor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * アプリボックス HTMLタブ model
 */
public class AppboxPublishedLayoutHtml implements Parcelable {
    public String url;

    public AppboxPublishedLayoutHtml() {
    }

    public AppboxPublishedLayoutHtml(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppboxPublishedLayoutHtml> CREATOR = new Creator<AppboxPublishedLayoutHtml>() {
        @Override
        public AppboxPublishedLayoutHtml createFromParcel(Parcel in) {
            return new AppboxPublishedLayoutHtml(in);
        }

        @Override
        public AppboxPublishedLayoutHtml[] newArray(int size) {
            return new AppboxPublishedLayoutHtml[size];
        }
    };
}
