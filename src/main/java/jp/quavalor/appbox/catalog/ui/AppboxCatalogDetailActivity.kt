/*
 * Opens a goods detail screen for a goods ID. createIntent stores the ID in the Intent. onCreate
 * inflates the layout and then puts a detail fragment built from that ID into the layout's
 * container.
 */
package jp.quavalor.appbox.catalog.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailFragment
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

/**
 * 商品詳細画面
 */
open class AppboxCatalogDetailActivity : AppboxBaseActivity() {

    /**
     * カタログ表示
     */
    open fun initFragment() {

        // If the extra is missing the default of 0 is used, so the fragment is built with goods ID
        // 0 rather than failing.
        val goodsId = intent.getIntExtra(AppboxCatalogDetailActivity.KEY_GOODS_ID,0)
        supportFragmentManager.beginTransaction()
            .replace(R.id.appbox_catalog_detail_fragment,AppboxCatalogDetailFragment.newInstance(goodsId))
            .commit()
    }

    /**
     * ${@inheritDoc }
     *
     * @param savedInstanceState ${@inheritDoc }
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_catalog_detail_activity)
        // This must run after setContentView, because the replace targets a container view defined
        // in that layout.
        initFragment()
    }

    companion object {

        /** Intentのキー：商品ID */
        const val KEY_GOODS_ID = "KEY_GOODS_ID"

        /**
         * Intentの生成
         *
         * @param context コンテキスト
         * @param goodsId 商品ID
         * @return Intent
         */
        @JvmStatic
        fun createIntent(context: Context, goodsId: Int): Intent {

            return Intent(context,AppboxCatalogDetailActivity::class.java)
                .putExtra(KEY_GOODS_ID, goodsId)
        }
    }
}
