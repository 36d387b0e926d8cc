/*
 * Adds or removes a store from the shared favorites and records a matching tracking event. Both
 * calls go through the core favorite utility with the store id as a string and the store favorite
 * type. They then log the event at once without waiting for the request, whose outcome the shared
 * callbacks ignore. canUseFavoriteSdk reports whether the favorite SDK is enabled.
 */
package jp.quavalor.appbox.store.sdk

import android.content.Context

import androidx.annotation.Keep

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes
import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.store.sdk.manager.StoreFavoriteUtil

@Keep
class AppboxStoreFavoriteClient {

    @Keep
    companion object {

        fun canUseFavoriteSdk(context: Context): Boolean {
            return StoreFavoriteUtil.isFavoriteSdkEnabled(context)
        }

        fun addFavorite(context: Context, storeId: Int) {
            AppboxCoreFavoriteUtil.addFavorite(
                context,
                storeId.toString(),
                FavoriteTypes.STORE,
                addFavoriteCallback
            )

            // Sent in the same call as the request, so it is logged even if adding later fails.
            AppboxTrackEventStore.favorite(context, storeId)
        }

        fun deleteFavorite(context: Context, storeId: Int) {
            AppboxCoreFavoriteUtil.deleteFavorite(
                context,
                storeId.toString(),
                FavoriteTypes.STORE,
                deleteFavoriteCallback
            )

            // Likewise logged whether or not the deletion succeeds.
            AppboxTrackEventStore.unfavorite(context, storeId)
        }

        // The result of the request is not used.
        private val addFavoriteCallback = object : AppboxAsyncCallback<AppboxAddFavoriteResponse?> {
            override fun onComplete(response: AppboxAddFavoriteResponse?) {
            }

            override fun onError(e: AppboxError?) {
            }
        }

        // The result of the request is not used.
        private val deleteFavoriteCallback = object : AppboxAsyncCallback<AppboxDeleteFavoriteResponse?> {
            override fun onComplete(response: AppboxDeleteFavoriteResponse?) {
            }

            override fun onError(e: AppboxError?) {
            }
        }
    }
}
