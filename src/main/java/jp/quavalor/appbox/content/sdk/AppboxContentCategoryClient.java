/*
 * Category lookups through the shared category repository, always with the NEWS favorite type. One
 * method hands the raw category list response straight to the caller. The other fetches that same
 * list and reduces it to the names for a given set of category ids before answering.
 */
package jp.quavalor.appbox.content.sdk;

import android.content.Context;

import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository;

/**
 * カテゴリ情報の取得に必要なメソッドをまとめたクライアントクラスです。
 */
public class AppboxContentCategoryClient {

    /**
     * カテゴリ一覧を取得するメソッド
     * 
     * <p>
     *   カテゴリの一覧を取得します。<br />
     * </p>
     * @param context Contextインスタンス
     * @param callback 処理の結果を受け取るコールバックです
     */
    public static void getCategoryList(Context context, AppboxAsyncCallback<AppboxCategoryListResponse> callback){
        // The caller's callback is passed through unchanged, so success and error arrive exactly
        // as the repository reports them.
        AppboxCategoryRepository.getInstance().getCategoryList(context, FavoriteTypes.NEWS, callback);
    }

    /**
     * カテゴリIDリストに該当するカテゴリ名一覧を取得するメソッド
     *
     * <p>
     *   カテゴリのIDを含むリストを渡すと、該当のカテゴリ名リストを取得できます。<br />
     * </p>
     * @param context Contextインスタンス
     * @param categoryIds 取得した対象のカテゴリIDリスト
     * @param callback 処理の結果を受け取るコールバックです
     */
    public static void getCategoryNameList(Context context, List<Integer> categoryIds, AppboxAsyncCallback<List<String>> callback){
        AppboxCategoryRepository.getInstance().getCategoryList(context, FavoriteTypes.NEWS, new AppboxAsyncCallback<AppboxCategoryListResponse>() {
            @Override
            public void onComplete(AppboxCategoryListResponse result) {
                // The full category list is fetched even when one id is wanted.
                // createCategoryLabelList does the id-to-name mapping, so the output order and the
                // handling of unknown ids follow its rules.
                callback.onComplete(AppboxCoreUtil.createCategoryLabelList(result.categoryList, categoryIds));
            }
            @Override
            public void onError(AppboxError error) {
                callback.onError(error);
            }
        });
    }

}
