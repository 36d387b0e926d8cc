/*
 * Shows a flyer catalog made of a main image and a horizontal list of the response's image URLs.
 * initLayout configures the web view, and showCatalog builds the list and makes the first URL the
 * main image. The list adapter receives the inherited setMainImage as its callback, so choices
 * made in the list go through the same method. An info item in the options menu opens the normal
 * detail activity with the same response.
 */
package app.catalog.detail

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.catalog.ui.FlyerListAdapter

import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailFlyerFragment
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailNormalActivity

class FlyerCatalogFragment : AppboxCatalogDetailFlyerFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.appbox_catalog_detail_flyer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun setMainImage(imageUrl: String) {
        super.setMainImage(imageUrl)
    }

    /**
     * Hands the whole loaded response to the normal detail activity under KEY_RESPONSE.
     */
    override fun onClickInfoIcon() {
        val intent = Intent(
            this.requireContext(),
            CustomAppboxCatalogDetailNormalActivity::class.java
        ).putExtra(
            "KEY_RESPONSE",
            catalogDetailResponse
        )
        startActivity(intent)
    }

    override fun initLayout() {
        webView = rootView.findViewById(R.id.appbox_catalog_flyer_web_view)
        // Pinch zoom is on while the on-screen zoom buttons stay hidden; overview mode with a wide
        // viewport starts the page zoomed out to fit its width.
        with(webView.settings) {
            builtInZoomControls = true
            loadWithOverviewMode = true
            useWideViewPort = true
            displayZoomControls = false
        }
        // webViewClient is the inherited client, attached here to the view found in this layout.
        webView.webViewClient = webViewClient
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.appbox_catalog_flyer_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_appbox_catalog_flyer_info) {
            onClickInfoIcon()
        }
        // Returns false even for the info item, so the selection is not reported as consumed and
        // normal menu processing continues.
        return false
    }

    override fun showCatalog() {
        val imageUrls = catalogDetailResponse.imageUrls
        rootView.findViewById<RecyclerView>(R.id.appbox_catalog_flyer_recycler_view).also {
            // The margin is a pixel size read from a dimension resource and applied through the
            // item decoration.
            val margin = resources.getDimensionPixelSize(
                R.dimen.appbox_catalog_detail_flyer_image_view_margin
            )
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.addItemDecoration(FlyerItemDecoration(margin))
            // The adapter gets setMainImage as a function reference, which takes a single image
            // URL.
            it.adapter = FlyerListAdapter(requireContext(), imageUrls, ::setMainImage)
        }
        // Set the first image as the main image.
        imageUrls.firstOrNull()?.let { setMainImage(it) }
    }

    /**
     * Adds nothing to ListItemDecoration; the override only delegates, so offsets come from the
     * margin given to the base.
     */
    class FlyerItemDecoration(margin: Int) : ListItemDecoration(margin) {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }
}
