package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent

/**
 * 店舗ストア画面のナビゲーション。
 *
 */
open class AppboxStoreUiNavigator {
    /**
     * 店舗詳細画面を表示するためのActivity起動用Intentを取得する。
     * @param context Context
     * @param storeId 店舗ID
     * @return Intent
     */
    open fun getStoreDetailIntent(context: Context, storeId: Int): Intent {
        // Open, so a subclass can return a different Intent for the detail screen.
        return AppboxStoreDetailActivity.createIntent(context, storeId)
    }
}
