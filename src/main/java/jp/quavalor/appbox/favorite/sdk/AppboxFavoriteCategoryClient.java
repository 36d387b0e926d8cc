/*
 * Fetches the category list for favorites by asking the shared category repository for the
 * FAVORITE type, and hands the caller's callback straight through.
 */
package jp.quavalor.appbox.favorite.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;
import jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository;

public class AppboxFavoriteCategoryClient {
    public static void getCategoryList(Context context, AppboxAsyncCallback<AppboxCategoryListResponse> appboxAsyncCallback) {
        AppboxCategoryRepository.getInstance().getCategoryList(context, FavoriteTypes.FAVORITE, appboxAsyncCallback);
    }
}
