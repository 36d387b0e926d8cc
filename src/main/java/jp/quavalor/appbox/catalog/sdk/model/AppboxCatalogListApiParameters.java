package jp.quavalor.appbox.catalog.sdk.model;

import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.core.sdk.net.QueryParameter;

/**
 * 商品一覧取得APIパラメータ
 */
public class AppboxCatalogListApiParameters extends BaseRequestParameters {

    /** カテゴリ */
    @QueryParameter("category_ids")
    public List<Integer> categoryIds;
    /** キーワード */
    @QueryParameter("keyword")
    public String keyword;
    /** オフセット */
    @QueryParameter("offset")
    public int offset;
    /** 商品数 */
    @QueryParameter("limit")
    public int limit;
    /** 商品IDリスト */
    @QueryParameter("goods_ids")
    public List<Integer> goodsIds;
}
