/*
 * Wraps one page of goods together with the offset and limit the server reported, and carries it
 * through an Android Parcel, rebuilding each goods entry via AppboxCatalogGoods.CREATOR.
 */
package jp.quavalor.appbox.catalog.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品情報一覧
 */
public class AppboxCatalogGoodsListResponse implements Parcelable {
    // 商品データ
    public List<AppboxCatalogGoods> goods;
    // オフセット
    public int offset;
    // 取得件数
    public int limit;

    public AppboxCatalogGoodsListResponse() {
    }

    /**
     * The list is read first and the two ints after it, matching writeToParcel. Changing the order
     * on only one side would corrupt offset and limit.
     */
    public AppboxCatalogGoodsListResponse(Parcel in) {
        goods = in.createTypedArrayList(AppboxCatalogGoods.CREATOR);
        offset = in.readInt();
        limit = in.readInt();
    }

    public static final Creator<AppboxCatalogGoodsListResponse> CREATOR = new Creator<AppboxCatalogGoodsListResponse>() {
        @Override
        public AppboxCatalogGoodsListResponse createFromParcel(Parcel in) {
            return new AppboxCatalogGoodsListResponse(in);
        }

        @Override
        public AppboxCatalogGoodsListResponse[] newArray(int size) {
            return new AppboxCatalogGoodsListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(goods);
        dest.writeInt(offset);
        dest.writeInt(limit);
    }
}
