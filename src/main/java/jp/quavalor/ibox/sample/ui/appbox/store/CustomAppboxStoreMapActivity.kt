package jp.quavalor.ibox.sample.ui.appbox.store

import jp.quavalor.appbox.store.ui.AppboxStoreMapActivity

/**
 * 地図検索画面. CustomAppboxStoreMapFragment はレイアウトに置かれている.
 */
class CustomAppboxStoreMapActivity : AppboxStoreMapActivity()
