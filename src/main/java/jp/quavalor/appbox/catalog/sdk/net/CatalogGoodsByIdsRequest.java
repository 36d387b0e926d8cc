/*
 * Builds a GET request for several goods chosen by ID and maps the JSON reply into the shared
 * AppboxCommonListResponse, so each goods entry becomes a generic list item with an object ID,
 * title, headline and thumbnail. The constructor fixes the URL, onExecute sends it through the
 * base class get, and onParseJson reads the goods array from the reply.
 */
package jp.quavalor.appbox.catalog.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品情報取得
 */
public final class CatalogGoodsByIdsRequest extends BaseApiRequest {
    // APIのパス
    private static final String GOODS_PATH = "/capi/v1/goods";

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param goodsIds 取得対象商品ID配列
     */
    public CatalogGoodsByIdsRequest(Context context, String[] goodsIds) {
        super(context);
        Uri.Builder builder = Uri.parse("https://catalog.{appbox-api-domain}" + GOODS_PATH).buildUpon();
        // Each ID is added as its own repeated goods_ids parameter, so {"3", "7"} yields
        // ?goods_ids=3&goods_ids=7. An empty array adds no query, and goodsIds must not be null
        // for the loop to run.
        for(String id: goodsIds) {
            builder.appendQueryParameter("goods_ids", id);
        }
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
     * @return AppboxCommonListResponse
     * @throws JSONException JSONエラー
     */
    @Override
    public final Object onParseJson(Context context, final String json) throws JSONException {
        AppboxCommonListResponse response = new AppboxCommonListResponse();
        ArrayList<AppboxCommonListItem> list = new ArrayList<>();
        final JSONObject all = new JSONObject(json);
        // A missing or null goods key yields an empty list instead of an error.
        if (!all.isNull("goods")) {
            final JSONArray goods = all.getJSONArray("goods");
            if (goods.length() != 0) {
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject data = goods.getJSONObject(i);
                    AppboxCommonListItem item = new AppboxCommonListItem();
                    // The numeric id is stored as text, so 42 becomes "42". A missing id, title,
                    // description or thumbnail_image_url key throws JSONException and aborts the
                    // whole parse.
                    item.objectId = String.valueOf(data.getInt("id"));
                    item.title = data.getString("title");
                    item.headline = data.getString("description");
                    item.thumbnailImageUrl = data.getString("thumbnail_image_url");
                    list.add(item);
                }
            }
        }
        response.commonList = list;
        return response;
    }
}
