/*
 * Holds one goods entry of a list result and moves it through an Android Parcel and back. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, and the
 * supplementary items travel as a typed list rebuilt through AppboxCatalogGoodsItem.CREATOR.
 */
package jp.quavalor.appbox.catalog.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品データ
 */
public class AppboxCatalogGoods implements Parcelable {
    // 商品ID
    public int goodsId;
    // タイトル
    public String title;
    // サムネイル画像URL
    public String thumbnailImageUrl;
    // 説明情報
    public String description;
    // 補足情報一覧
    public List<AppboxCatalogGoodsItem> goodsItems;
    // お気に入り状態
    public boolean isFavorite;

    public AppboxCatalogGoods() {
    }

    /**
     * Reads must mirror writeToParcel field for field. A new field has to go at the same position
     * in both methods, or every later field reads shifted data.
     */
    public AppboxCatalogGoods(Parcel in) {
        goodsId = in.readInt();
        title = in.readString();
        thumbnailImageUrl = in.readString();
        description = in.readString();
        goodsItems = in.createTypedArrayList(AppboxCatalogGoodsItem.CREATOR);
        // The boolean travels as one byte, 1 for true and 0 for false, so any nonzero byte reads
        // back as true.
        isFavorite = in.readByte() != 0;
    }

    public static final Creator<AppboxCatalogGoods> CREATOR = new Creator<AppboxCatalogGoods>() {
        @Override
        public AppboxCatalogGoods createFromParcel(Parcel in) {
            return new AppboxCatalogGoods(in);
        }

        @Override
        public AppboxCatalogGoods[] newArray(int size) {
            return new AppboxCatalogGoods[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goodsId);
        dest.writeString(title);
        dest.writeString(thumbnailImageUrl);
        dest.writeString(description);
        dest.writeTypedList(goodsItems);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }
}
