package jp.quavalor.appbox.membercard.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会員証メニューの1項目です。メニュー情報取得APIの menus の要素を格納します。
 */
public class AppboxMembercardMenu implements Parcelable {

    /**
     * 表示順
     */
    public int order;
    /**
     * メニュー名
     */
    public String name;
    /**
     * メニューのURL
     */
    public String url;

    public AppboxMembercardMenu() {
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public AppboxMembercardMenu(Parcel in) {
        this.order = in.readInt();
        this.name = in.readString();
        this.url = in.readString();
    }

    public static final Creator<AppboxMembercardMenu> CREATOR = new Creator<AppboxMembercardMenu>() {
        @Override
        public AppboxMembercardMenu createFromParcel(Parcel in) {
            return new AppboxMembercardMenu(in);
        }

        @Override
        public AppboxMembercardMenu[] newArray(int size) {
            return new AppboxMembercardMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.order);
        dest.writeString(this.name);
        dest.writeString(this.url);
    }
}
