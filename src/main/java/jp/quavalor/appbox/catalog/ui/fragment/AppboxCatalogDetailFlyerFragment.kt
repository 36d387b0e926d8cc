/*
 * Shows a flyer's pages as a horizontal strip of image thumbnails and a WebView that displays the
 * selected image with pinch zoom. newInstance stores the detail response in the arguments, and
 * onCreate reads it back. onViewCreated then sets rootView, runs initLayout to bind and configure
 * the WebView, and runs showCatalog to fill the strip and load the first image. That order matters
 * because the fields are lateinit: initLayout needs rootView, and showCatalog loads into webView
 * through setMainImage. An options menu item opens the normal detail screen for the same response.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.AppboxCatalogDetailNormalActivity
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogDetailFlyerListAdapter

/**
 * チラシ詳細画面のフラグメント
 */
open class AppboxCatalogDetailFlyerFragment : Fragment() {

    /**
     * カタログの詳細データ
     */
    lateinit var catalogDetailResponse: AppboxCatalogGoodsDetailResponse

    lateinit var rootView: ViewGroup

    lateinit var webView: WebView

    val webViewClient: WebViewClient = object : WebViewClient() {

        // On a load error, the error string resource is passed to loadUrl on the same WebView, so
        // it replaces what the WebView was showing.
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            val errorHtml = getString(R.string.appbox_catalog_webview_error_html)
            webView.loadUrl(errorHtml)
        }
    }

    /**
     * WebViewの初期化
     */
    open fun initLayout() {
        webView = rootView.findViewById(R.id.appbox_catalog_flyer_web_view)
        // 許可する
        with(webView.settings) {
            // Pinch zoom is enabled while the on-screen zoom buttons stay hidden. The wide
            // viewport with overview mode makes a large image start zoomed out to fit the view
            // width.
            this.builtInZoomControls = true
            this.loadWithOverviewMode = true
            this.useWideViewPort = true
            this.displayZoomControls = false
        }
        webView.webViewClient = webViewClient
    }

    /**
     * 情報アイコンがクリックされた時のメソッド
     */
    open fun onClickInfoIcon() {
        val intent: Intent = AppboxCatalogDetailNormalActivity.createIntent(requireContext(), catalogDetailResponse)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 詳細情報のデータを取得する
        catalogDetailResponse = arguments?.getParcelable(KEY_CATALOG_GOODS) ?: throw IllegalArgumentException("Should have response")
        // A fragment built without newInstance, or whose arguments lack this key, fails in the
        // line above with IllegalArgumentException rather than later on an unset lateinit field.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.appbox_catalog_flyer_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
        = inflater.inflate(R.layout.appbox_catalog_detail_flyer_fragment, container, false)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // アイコンがクリックされたか判定する
        when(item.itemId){
            R.id.menu_appbox_catalog_flyer_info -> {
                onClickInfoIcon()
            }
        }
        // The info item is handled above, but the return value still comes from the superclass
        // rather than a fixed true.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view as ViewGroup

        // Viewのインスタンス取得を行う
        initLayout()

        // 商品の詳細情報を表示する
        showCatalog()
    }

    /**
     * リスト画像をクリックしたときのメソッド
     * @param url 画像のURL
     */
    open fun setMainImage(url: String) {
        webView.loadUrl(url)
    }

    /**
     * 画像のリストを表示する
     */
    open fun showCatalog() {

        val mainImageUrls: List<String> = catalogDetailResponse.imageUrls

        val recyclerView: RecyclerView = rootView.findViewById(R.id.appbox_catalog_flyer_recycler_view)
        val imageViewMargin: Int = resources.getDimensionPixelSize(R.dimen.appbox_catalog_detail_flyer_image_view_margin)
        val horizontalLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = horizontalLayoutManager
        recyclerView.addItemDecoration(ListItemDecoration(imageViewMargin))
        // The adapter gets setMainImage as its callback, so choosing a thumbnail loads that URL
        // into the WebView. With an empty image list, no URL is loaded below either.
        recyclerView.adapter = AppboxCatalogDetailFlyerListAdapter(requireContext(), mainImageUrls, ::setMainImage)

        // 先頭の画像をWebViewに表示する
        mainImageUrls.firstOrNull()?.let { setMainImage(it) }
    }

    /**
     * 商品画像のマージンの設定を行うクラス
     * @param space マージンの間隔
     */
    open class ListItemDecoration(val space: Int): RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position: Int = parent.getChildAdapterPosition(view)
            // Only the first item gets a left margin, and every item gets a right one. With space
            // 8, the first item sits 8 px from the start and each following gap is 8 px rather
            // than 16. A view with no adapter position (-1) gets no left margin.
            val left = if (position == 0) { space } else { 0 }
            outRect.top = space
            outRect.bottom = space
            outRect.left = left
            outRect.right = space
        }
    }

    companion object {
        const val KEY_CATALOG_GOODS = "KEY_CATALOG_GOODS"

        /**
         * 詳細データからフラグメントを作成
         * @param response 商品の詳細データ
         * @return フラグメント
         */
        @JvmStatic
        fun newInstance(response: AppboxCatalogGoodsDetailResponse) = AppboxCatalogDetailFlyerFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_CATALOG_GOODS, response)
            }
        }
    }
}
