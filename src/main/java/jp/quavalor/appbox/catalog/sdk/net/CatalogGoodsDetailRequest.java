/*
 * Fetches the detail of one goods entry with a GET on a path that embeds its ID, and turns the
 * JSON reply into an AppboxCatalogGoodsDetailResponse. The constructor fixes the URL, onExecute
 * sends it through the base class get, and onParseJson fills the response. Scalar keys are
 * required, while the image URL, category ID and item arrays may be absent or null and then become
 * empty collections.
 */
package jp.quavalor.appbox.catalog.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsItem;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品詳細情報取得
 */
public final class CatalogGoodsDetailRequest extends BaseApiRequest {

    // APIのパス
    private static final String GOODS_DETAIL_PATH = "/capi/v1/goods/%d";

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param goodsId 取得対象商品ID
     */
    public CatalogGoodsDetailRequest(Context context, int goodsId) {
        super(context);
        // The ID fills the %d slot of the path, so 123 gives a URL ending in /capi/v1/goods/123.
        // The fixed locale keeps the digits in ASCII form whatever the device setting is.
        mUrl = String.format(Locale.JAPAN, "https://catalog.{appbox-api-domain}" + GOODS_DETAIL_PATH, goodsId);
    }

    /**
     * ベースリクエストのメソッドオーバーライド
     * @return API通信結果
     * @throws IOException IO系例外
     */
    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    /**
     * ベースリクエストのメソッドオーバーライド
     * @param context コンテキスト
     * @param json JSONデータ
     * @return AppboxCatalogGoodsDetailResponse
     * @throws JSONException JSONエラー
     */
    @Override
    public final Object onParseJson(Context context, final String json) throws JSONException {
        JSONObject all = new JSONObject(json);
        AppboxCatalogGoodsDetailResponse response = new AppboxCatalogGoodsDetailResponse();
        // A missing id, display_type or title key throws JSONException. display_type is stored as
        // raw text and is only mapped to the enum later by getDisplayType.
        response.goodsId = all.getInt("id");
        response.displayType = all.getString("display_type");
        response.title = all.getString("title");

        List<String> urls = new ArrayList<>();
        if (!all.isNull("image_urls")) {
            JSONArray imageUrls = all.getJSONArray("image_urls");
            for (int i = 0; i < imageUrls.length(); i++) {
                urls.add(imageUrls.getString(i));
            }
        }

        response.imageUrls = urls;
        response.description = all.getString("description");

        int[] categoryIds;
        // A null or absent category_ids key gives an empty array instead of null, so callers can
        // iterate the result without a null check.
        if (all.isNull("category_ids")) {
            categoryIds = new int[0];
        } else {
            JSONArray jsonIds = all.getJSONArray("category_ids");
            categoryIds = new int[jsonIds.length()];
            for (int i = 0; i < jsonIds.length(); i++) {
                categoryIds[i] = jsonIds.getInt(i);
            }
        }
        response.categoryIds = categoryIds;

        List<AppboxCatalogGoodsItem> goodsList = new ArrayList<>();
        if (!all.isNull("goods_items")) {
            final JSONArray goods = all.getJSONArray("goods_items");
            if (goods.length() != 0) {
                for (int i = 0; i < goods.length(); i++) {
                    // Every item needs label, type, value and an integer itemlabel_id key. One
                    // missing key fails the whole detail parse, not just that item.
                    final JSONObject g = goods.getJSONObject(i);
                    AppboxCatalogGoodsItem g2 = new AppboxCatalogGoodsItem();
                    g2.label = g.getString("label");
                    g2.type = g.getString("type");
                    g2.value = g.getString("value");
                    g2.itemLabelId = g.getInt("itemlabel_id");
                    goodsList.add(g2);
                }
            }
        }
        response.goodsItems = goodsList;
        return response;
    }
}
