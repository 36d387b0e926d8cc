/*
 * Lists the content kinds that can be favorited, each with a display label and a client class
 * name, and maps them to the lowercase type strings used by the API.
 */
package jp.quavalor.appbox.core.sdk.common;

import java.util.Locale;

/**
 * お気に入りに登録可能なデータの種類
 */
public enum FavoriteTypes{

    /**
     * ダミー項目
     */
    NEWS("コンテンツ", "jp.quavalor.appbox.content.sdk.AppboxContentClient"),

    /**
     * ダミー項目
     */
    CATALOG("カタログ", "jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient"),

    /**
     * ダミー項目
     */
    STORE("店舗", "jp.quavalor.appbox.store.sdk.AppboxStoreClient"),

    /**
     * ダミー項目
     */
    COUPON("クーポン", "jp.quavalor.appbox.coupon.sdk.AppboxCouponClient"),

    /**
     * ダミー項目
     */
    FAVORITE("お気に入り", "");

    public final String label;
    public final String clientClassName;

    FavoriteTypes(String label, String clientClassName) {
        this.label = label;
        this.clientClassName = clientClassName;
    }

    /**
     * ラベル文字列からaddType用の文字列を取得する
     * @param labelName ラベル文字列
     * @return addType用の文字列
     */
    public static String fromLabelName(String labelName){
        for (FavoriteTypes types : FavoriteTypes.values()) {
            // Matching is exact against the label; an unknown or null label returns an empty
            // string, and for example カタログ gives catalog.
            if (types.label.equals(labelName)) {
                return types.name().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * APIのaddType用の文字列を返す
     */
    public String getTypeName() {
        // Uses the same conversion as fromLabelName, so COUPON gives coupon.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
