/*
 * Holds one label, type and value entry attached to a goods record, plus its item label ID, and
 * writes it to and reads it from an Android Parcel in a fixed field order.
 */
package jp.quavalor.appbox.catalog.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 補足情報
 */
public class AppboxCatalogGoodsItem implements Parcelable {
    // 項目
    public String label;
    // タイプ
    public String type;
    // 内容
    public String value;
    // 項目ID
    public int itemLabelId;

    public AppboxCatalogGoodsItem() {
    }

    /**
     * Reads the three strings and then the int, in the same order writeToParcel writes them. The
     * goods and detail classes rebuild their item lists through CREATOR.
     */
    public AppboxCatalogGoodsItem(Parcel in) {
        label = in.readString();
        type = in.readString();
        value = in.readString();
        itemLabelId = in.readInt();
    }

    public static final Creator<AppboxCatalogGoodsItem> CREATOR = new Creator<AppboxCatalogGoodsItem>() {
        @Override
        public AppboxCatalogGoodsItem createFromParcel(Parcel in) {
            return new AppboxCatalogGoodsItem(in);
        }

        @Override
        public AppboxCatalogGoodsItem[] newArray(int size) {
            return new AppboxCatalogGoodsItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeInt(itemLabelId);
    }
}
