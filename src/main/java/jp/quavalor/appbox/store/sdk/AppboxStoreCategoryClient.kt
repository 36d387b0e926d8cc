/*
 * Turns a list of store category ids into their display names. getCategoryNameList fetches the
 * store-type category list through the repository and, on success, passes it with the requested
 * ids to createCategoryLabelList. Repository errors go to the caller's callback unchanged.
 */
package jp.quavalor.appbox.store.sdk

import android.content.Context

import androidx.annotation.Keep

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.repository.AppboxCategoryRepository

@Keep
class AppboxStoreCategoryClient {

    @Keep
    companion object {

        fun getCategoryNameList(
                context: Context,
                categoryIds: List<Int>,
                callback: AppboxAsyncCallback<List<String>>
        ) {
            AppboxCategoryRepository.getInstance().getCategoryList(
                    context,
                    FavoriteTypes.STORE,
                    object : AppboxAsyncCallback<AppboxCategoryListResponse> {
                        override fun onComplete(response: AppboxCategoryListResponse) {
                            val categoryList = response.categoryList
                            callback.onComplete(createCategoryLabelList(categoryList, categoryIds))
                        }

                        override fun onError(e: AppboxError?) {
                            callback.onError(e)
                        }
                    }
            )
        }

        /**
         * Output follows the order of categoryIds. An id with no matching category is dropped, and
         * a repeated id yields its name again: with categories 1→A and 2→B, ids [2, 3, 1, 2] give
         * [B, A, B].
         */
        internal fun createCategoryLabelList(
                categories: List<AppboxCategory>, categoryIds: List<Int>
        ): List<String> {
            return ArrayList<String>().apply {
                for (categoryId in categoryIds) {
                    for (category in categories) {
                        if (categoryId == category.id) {
                            add(category.name)
                            // Stops at the first category with this id, so a duplicated category
                            // adds one name.
                            break
                        }
                    }
                }
            }
        }
    }
}
