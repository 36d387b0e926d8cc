/*
 * Fetches the catalog category master and turns product category IDs into their display labels.
 * getCategoryList hands the request to the shared AppboxCategoryRepository instance under the
 * CATALOG type. getCategoryNameList runs that same fetch and, on success, maps the caller's IDs
 * onto the returned list through AppboxCoreUtil.createCategoryLabelList. Any error is passed on
 * unchanged.
 */
package jp.quavalor.appbox.catalog.sdk;

import android.content.Context;

import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository;

/**
 * カタログカテゴリの取得。
 */
public class AppboxCatalogCategoryClient {

    /**
     * マスタからカタログカテゴリリストを取得する。
     *
     * @param context 呼び出し元Activityのコンテキスト
     * @param callback 結果の受け取り
     */
    public static void getCategoryList(Context context, final AppboxAsyncCallback<AppboxCategoryListResponse> callback) {
        AppboxCategoryRepository.getInstance().getCategoryList(context, FavoriteTypes.CATALOG, callback);
    }

    /**
     * 商品詳細のカテゴリID一覧に対応するカテゴリ名一覧
     *
     * @param categoryIds 商品からのカテゴリID一覧
     * @param callback 結果の受け取り
     */
    public static void getCategoryNameList(Context context, final List<Integer> categoryIds, final AppboxAsyncCallback<List<String>> callback) {
        getCategoryList(context, new AppboxAsyncCallback<AppboxCategoryListResponse>() {
            @Override
            public void onComplete(AppboxCategoryListResponse response) {
                // Labels are built from the full category list in the response, matched against
                // categoryIds, and the caller's callback receives only the label list, never the
                // response itself.
                callback.onComplete(AppboxCoreUtil.createCategoryLabelList(response.categoryList, categoryIds));
            }

            @Override
            public void onError(AppboxError error) {
                callback.onError(error);
            }
        });
    }
}
