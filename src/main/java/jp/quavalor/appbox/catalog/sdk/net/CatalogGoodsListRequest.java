/*
 * Fetches a page of goods, optionally filtered by categories, keyword or IDs, and converts the
 * JSON reply into an AppboxCatalogGoodsListResponse. The constructor turns the parameter object
 * into query parameters on the goods path, onExecute issues the GET through the base class, and
 * onParseJson builds one AppboxCatalogGoods per array element, each with its own nested item list.
 * The constructor changes the caller's parameter object, so a reused object keeps that change.
 */
package jp.quavalor.appbox.catalog.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsItem;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogListApiParameters;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品一覧情報取得
 */
public final class CatalogGoodsListRequest extends BaseApiRequest {
    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param parameters 商品一覧取得パラメータ
     */
    public CatalogGoodsListRequest(Context context, AppboxCatalogListApiParameters parameters) {
        super(context);

        // カテゴリ一覧に0が含まれる場合は無視する
        List<Integer> categoryIds = parameters.categoryIds;
        // A category list containing 0, such as [0, 5], is set to null on the caller's own object
        // before toQueryList runs. A null list is left as it is.
        if(categoryIds != null && categoryIds.contains(0)) {
            parameters.categoryIds = null;
        }

        Uri.Builder builder = Uri.parse("https://catalog.{appbox-api-domain}" + GOODS_PATH).buildUpon();
        // Each Query from toQueryList is appended in the order returned. Repeated keys stay as
        // separate parameters and do not replace earlier ones.
        List<BaseRequestParameters.Query> query = parameters.toQueryList();
        for (BaseRequestParameters.Query q: query) {
            builder.appendQueryParameter(q.getKey(), q.getValue());
        }
        // GOODS_PATH is a compile-time constant, so it can be used here even though it is declared
        // at the end of the class.
        mUrl = builder.build().toString();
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
     * @return AppboxCatalogGoodsListResponse
     * @throws JSONException JSONエラー
     */
    @Override
    public final Object onParseJson(Context context, final String json) throws JSONException {
        final JSONObject all = new JSONObject(json);
        AppboxCatalogGoodsListResponse response = new AppboxCatalogGoodsListResponse();
        // offset and limit are required, and without them the parse throws JSONException even when
        // goods is present.
        response.offset = all.getInt("offset");
        response.limit = all.getInt("limit");
        List<AppboxCatalogGoods> list = new ArrayList<>();
        if (!all.isNull("goods")) {
            final JSONArray goods = all.getJSONArray("goods");
            if (goods.length() != 0) {
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.getJSONObject(i);
                    AppboxCatalogGoods g2 = new AppboxCatalogGoods();
                    g2.goodsId = g.getInt("id");
                    g2.title = g.getString("title");
                    g2.thumbnailImageUrl = g.getString("thumbnail_image_url");
                    g2.description = g.getString("description");

                    List<AppboxCatalogGoodsItem> goodsList = new ArrayList<>();
                    // Each goods entry gets its own item list, and an absent or null goods_items
                    // key yields an empty list. A missing label, type, value or itemlabel_id key
                    // in any item aborts the whole page.
                    if (!g.isNull("goods_items")) {
                        final JSONArray gi = g.getJSONArray("goods_items");
                        if (gi.length() != 0) {
                            for (int j = 0; j < gi.length(); j++) {
                                final JSONObject g3 = gi.getJSONObject(j);
                                AppboxCatalogGoodsItem g4 = new AppboxCatalogGoodsItem();
                                g4.label = g3.getString("label");
                                g4.type = g3.getString("type");
                                g4.value = g3.getString("value");
                                g4.itemLabelId = g3.getInt("itemlabel_id");
                                goodsList.add(g4);
                            }
                        }
                    }
                    g2.goodsItems = goodsList;
                    list.add(g2);
                }
            }
        }
        response.goods = list;
        return response;
    }

    // APIのパス
    private static final String GOODS_PATH = "/capi/v1/goods";
}
