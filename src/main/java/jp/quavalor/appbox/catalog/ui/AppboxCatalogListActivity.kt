/*
 * Opens the catalog list screen with a column count carried in the Intent. onCreate sets the
 * layout, then puts a tab fragment built with that count into the layout's container.
 */
package jp.quavalor.appbox.catalog.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListTabFragment
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

/**
 * カタログ一覧画面
 */
open class AppboxCatalogListActivity : AppboxBaseActivity() {

    /** カラム数  */
    val columnCount by lazy { intent.getIntExtra(KEY_COLUM_COUNT,1) }

    /**
     * カタログ表示
     */
    open fun showCatalogList() {
        // Reading columnCount here triggers its lazy lookup. If the Intent has no count extra it
        // defaults to 1, which is the single-column case.
        supportFragmentManager.beginTransaction()
            .replace(R.id.appbox_catalog_list_tab_fragment, AppboxCatalogListTabFragment.newInstance(columnCount))
            .commit()
    }

    /**
     * ${@inheritDoc }
     *
     * @param savedInstanceState ${@inheritDoc }
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_catalog_list_activity)
        // This must follow setContentView, since the replace targets a container in that layout.
        showCatalogList()
    }

    companion object {

        /** Intentのキー：カラム数  */
        const val KEY_COLUM_COUNT = "KEY_COLUMN_COUNT"

        /**
         * Intentの生成
         *
         * @param context コンテキスト
         * @param columnCount カラム数
         * @return Intent
         */
        @JvmStatic
        fun createIntent(context: Context, columnCount: Int): Intent {
            // The count is stored under KEY_COLUM_COUNT, the same constant columnCount reads back.
            return Intent(context,AppboxCatalogListActivity::class.java)
                .putExtra(KEY_COLUM_COUNT, columnCount)
        }
    }
}
