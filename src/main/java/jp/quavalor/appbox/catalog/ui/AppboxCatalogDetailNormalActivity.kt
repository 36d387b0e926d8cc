/*
 * Shows a goods detail screen from a response passed in the Intent, after first trying to fetch a
 * fresh one. onCreate sets the layout, shows the progress bar and requests details for the passed
 * response's goodsId, with this activity as the callback. The client answers through onComplete or
 * onError. Both hide the bar on the UI thread and show the detail fragment: on success with the
 * fetched response, on failure with the passed one. Both callbacks do nothing once the activity is
 * destroyed.
 */
package jp.quavalor.appbox.catalog.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailNormalFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

/**
 * 通常商品詳細画面
 */
open class AppboxCatalogDetailNormalActivity : AppboxBaseActivity(), AppboxAsyncCallback<AppboxCatalogGoodsDetailResponse> {

    /** カタログレスポンス */
    val paramResponse by lazy {

        // This is read lazily on first use. Its first use is in triggerRequest during onCreate, so
        // a missing extra throws IllegalArgumentException there.
        intent.getParcelableExtra<AppboxCatalogGoodsDetailResponse>(KEY_RESPONSE)
            ?: throw IllegalArgumentException("パラメータが不正です")
    }

    /** プログレスバー  */
    val progressBar by lazy { findViewById<ProgressBar>(R.id.appbox_catalog_progressbar) }

    /**
     * カタログ表示
     *
     * @param response レスポンス
     */
    open fun showCatalogDetail(response: AppboxCatalogGoodsDetailResponse) {

        // replace swaps out any fragment already in the container rather than stacking a new one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.appbox_catalog_detail_normal_container, AppboxCatalogDetailNormalFragment.newInstance(response))
            .commit()
    }

    /**
     * ${@inheritDoc }
     *
     * @param savedInstanceState ${@inheritDoc }
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_catalog_detail_normal_activity)
        // Called after setContentView because triggerRequest looks up the progress bar view in
        // this layout.
        triggerRequest()
    }

    /**
     * 通信処理開始
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        // The client gets applicationContext rather than the activity. The activity itself is
        // passed as the callback.
        AppboxCatalogClient.getCatalogGoodsDetail(applicationContext,paramResponse.goodsId,this)
    }

    override fun onComplete(appboxCatalogGoodsDetailResponse: AppboxCatalogGoodsDetailResponse) {
        // A reply can arrive after the activity is destroyed. Returning here skips touching its
        // views and fragment manager.
        if (isDestroyed) { return }
        // The view change and the fragment transaction are both done inside the UI-thread block,
        // whatever thread delivered the callback.
        AppboxCoreUtil.runOnUiThread {
            progressBar.visibility = View.GONE
            showCatalogDetail(appboxCatalogGoodsDetailResponse)
        }
    }

    override fun onError(error: AppboxError?) {
        // API通信結果を無視して、渡されたレスポンスで商品詳細を表示
        if (isDestroyed) { return }
        // The error value is not read. Only the destroyed check decides whether the fallback is
        // shown.
        AppboxCoreUtil.runOnUiThread {
            progressBar.visibility = View.GONE
            showCatalogDetail(paramResponse)
        }
    }

    companion object {

        /** カタログレスポンス  */
        const val KEY_RESPONSE = "KEY_RESPONSE"

        /**
         * Intentを生成
         *
         * @param context コンテキスト
         * @param response カタログレスポンス
         * @return Intent
         */
        @JvmStatic
        fun createIntent(context: Context, response: AppboxCatalogGoodsDetailResponse): Intent {

            return Intent(context,AppboxCatalogDetailNormalActivity::class.java)
                .putExtra(KEY_RESPONSE, response)
        }
    }
}
