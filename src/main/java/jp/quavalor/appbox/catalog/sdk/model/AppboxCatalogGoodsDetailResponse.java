/*
 * Carries the detail of one goods entry, including several image URLs, category IDs and
 * supplementary items, and passes it through an Android Parcel. getDisplayType turns the raw
 * display type text into a DisplayType value and falls back to NONE.
 */
package jp.quavalor.appbox.catalog.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

/**
 * 商品詳細情報
 */
public class AppboxCatalogGoodsDetailResponse implements Parcelable {

    public AppboxCatalogGoodsDetailResponse() {
    }

    /**
     * Field order here must match writeToParcel exactly: id, display type, title, image URLs,
     * description, category IDs, items, then the favorite flag as a byte.
     */
    public AppboxCatalogGoodsDetailResponse(Parcel in) {
        goodsId = in.readInt();
        displayType = in.readString();
        title = in.readString();
        imageUrls = in.createStringArrayList();
        description = in.readString();
        categoryIds = in.createIntArray();
        goodsItems = in.createTypedArrayList(AppboxCatalogGoodsItem.CREATOR);
        isFavorite = in.readByte() != 0;
    }

    /**
     * NONE is also the result for a missing or unrecognised display type text.
     */
    public enum DisplayType {
        DETAIL, FLYER, NONE
    }

    public static final Creator<AppboxCatalogGoodsDetailResponse> CREATOR = new Creator<AppboxCatalogGoodsDetailResponse>() {
        @Override
        public AppboxCatalogGoodsDetailResponse createFromParcel(Parcel in) {
            return new AppboxCatalogGoodsDetailResponse(in);
        }

        @Override
        public AppboxCatalogGoodsDetailResponse[] newArray(int size) {
            return new AppboxCatalogGoodsDetailResponse[size];
        }
    };

    // 商品ID
    public int goodsId;
    // 表示タイプ
    public String displayType;
    // タイトル
    public String title;
    // 画像URL一覧
    public List<String> imageUrls;
    // 説明情報
    public String description;
    // カテゴリ一覧
    public int[] categoryIds;
    // 補足情報一覧
    public List<AppboxCatalogGoodsItem> goodsItems;
    // お気に入り状態
    public boolean isFavorite;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goodsId);
        dest.writeString(displayType);
        dest.writeString(title);
        dest.writeStringList(imageUrls);
        dest.writeString(description);
        dest.writeIntArray(categoryIds);
        dest.writeTypedList(goodsItems);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
    }

    /**
     * 表示タイプの取得
     */
    public DisplayType getDisplayType() {
        // A null display type, as on an object made with the empty constructor and never filled,
        // maps to NONE instead of throwing.
        if (displayType == null) {
            return DisplayType.NONE;
        }

        try {
            // Uppercasing with the root locale makes the match independent of the device language,
            // so "flyer" becomes FLYER. Unknown text such as "video" makes valueOf throw, and the
            // catch below returns NONE.
            return DisplayType.valueOf(displayType.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return DisplayType.NONE;
        }
    }
}
