package jp.quavalor.ibox.sample.ui.appbox.store

import jp.quavalor.appbox.store.ui.AppboxStoreSearchActivity

/**
 * 店舗検索画面. CustomAppboxStoreSearchFragment はレイアウトに置かれている.
 */
class CustomAppboxStoreSearchActivity : AppboxStoreSearchActivity()
