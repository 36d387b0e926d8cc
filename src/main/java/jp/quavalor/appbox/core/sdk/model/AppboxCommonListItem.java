/*
 * Carries one list entry shared between the SDK and modules and makes it Parcelable so it can
 * travel in Android bundles and intents. writeToParcel writes four strings and then one byte, and
 * the Parcel constructor, reached through CREATOR, must read them back in that same order.
 */
package jp.quavalor.appbox.core.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDKとモジュールの共通リストアイテム
 */
public class AppboxCommonListItem implements Parcelable {

    public String objectId;	//!< 記事ID
    public String title;	//!< 記事タイトル
    public String thumbnailImageUrl;	//!< サムネ画像のURL
    public String headline; //!< 記事概要
    /**
     * Defaults to true, so an item built with the no-argument constructor counts as a favorite
     * until it is set otherwise.
     */
    public boolean isFavorite = true; //!< お気に入り状態

    /**
     * コンストラクタ
     */
    public AppboxCommonListItem() {
        super();
    }

    public AppboxCommonListItem(Parcel in) {
        objectId = in.readString();
        title = in.readString();
        thumbnailImageUrl = in.readString();
        headline = in.readString();
        // The 1 or 0 byte from writeToParcel turns back into the flag here, and any nonzero byte
        // reads as true.
        isFavorite = in.readByte() != 0;
    }

    public static final Creator<AppboxCommonListItem> CREATOR = new Creator<AppboxCommonListItem>() {
        @Override
        public AppboxCommonListItem createFromParcel(Parcel in) {
            return new AppboxCommonListItem(in);
        }

        @Override
        public AppboxCommonListItem[] newArray(int size) {
            return new AppboxCommonListItem[size];
        }
    };

    /**
     * コンテンツの種類に関する特殊なパラメータの有無を返します
     * @return int
     */
    public int describeContents() {
        return 0;
    }

    /**
     * データの詰め替えを行います
     * @param parcel Parcelable を生成するためのオブジェクト
     * @param flags Parcelable の書き込み方法
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(objectId);
        parcel.writeString(title);
        parcel.writeString(thumbnailImageUrl);
        parcel.writeString(headline);
        parcel.writeByte((byte) (isFavorite ? 1 : 0));
    }
}
