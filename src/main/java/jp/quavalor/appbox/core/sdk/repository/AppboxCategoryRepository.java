/*
 * Keeps category lists in memory, keyed by group name, behind a singleton created on first use.
 * getCategoryList maps the FavoriteTypes value to its group name and either answers from the map
 * or calls loadCategoryList. That method runs a CategoryListApiRequest through AppboxClient and
 * stores the result before passing it on. Errors are forwarded without being cached, so the next
 * call for that group tries the network again, and stored entries are never removed.
 */
package jp.quavalor.appbox.core.sdk.repository;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.core.sdk.net.CategoryListApiRequest;

/**
 * カテゴリー情報リポジトリ
 *
 */
public class AppboxCategoryRepository {

    /** インスタンス */
    private static AppboxCategoryRepository INSTANCE;
    /** カテゴリーリストMap */
    private final Map<String, AppboxCategoryListResponse> categoryListMap = new HashMap<>();

    /** コンストラクタ */
    private AppboxCategoryRepository() {
    }

    /**
     * カテゴリーリポジトリ取得
     *
     * @return カテゴリーリポジトリ
     */
    public static AppboxCategoryRepository getInstance() {
        // The instance is kept for the life of the process, so the cache outlives any Context
        // passed in.
        if (INSTANCE == null) {
            INSTANCE = new AppboxCategoryRepository();
        }
        return INSTANCE;
    }

    /**
     * カテゴリーリスト読込
     *
     * @param context コンテキスト
     * @param group カテゴリーグループ
     * @param callback コールバック
     */
    private void loadCategoryList(
            final Context context,
            final String group,
            final AppboxAsyncCallback<AppboxCategoryListResponse> callback
    ) {
        AppboxAsyncCallback<AppboxCategoryListResponse> listCallback = new AppboxAsyncCallback<AppboxCategoryListResponse>() {
            @Override
            public void onComplete(AppboxCategoryListResponse result) {
                // The result is cached before the caller is notified, so a request made from
                // inside the callback is answered from the map. Two requests for one group made
                // before the first reply both go to the network, and the later result replaces the
                // earlier.
                categoryListMap.put(group, result);
                callback.onComplete(result);
            }

            @Override
            public void onError(AppboxError error) {
                callback.onError(error);
            }
        };
        AppboxClient.execute(new CategoryListApiRequest(context, group), listCallback);
    }

    /**
     * カテゴリーリスト取得
     *
     * @param context コンテキスト
     * @param category カテゴリー
     * @param callback コールバック
     */
    public void getCategoryList(
        Context context,
        FavoriteTypes category,
        AppboxAsyncCallback<AppboxCategoryListResponse> callback) {
        String group = category.getTypeName();

        // MAP内に登録されている場合は取得する
        if (this.categoryListMap.containsKey(group)) {
            // On a hit the callback runs before getCategoryList returns, on the caller's thread.
            callback.onComplete(categoryListMap.get(group));
            return;
        }

        // リスト読込
        loadCategoryList(context, group, callback);
    }
}
