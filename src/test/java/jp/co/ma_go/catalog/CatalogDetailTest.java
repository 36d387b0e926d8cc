package jp.co.ma_go.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager;
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailNormalActivity;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class CatalogDetailTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/catalog/shop");

    /** The detail screen of a goods, started with the navigator's intent. */
    static Activity detail(int goodsId) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = AppboxCatalogUiManager.getDetailViewIntent(app, goodsId);
        assertEquals(CustomAppboxCatalogDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomAppboxCatalogDetailActivity.class, intent).setup().get();
    }

    static boolean shows(Activity a, String text) {
        return Ui.texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Taps the value of the goods item row with that label and returns the intent it starts. */
    static Intent tapItem(Activity a, String label) {
        ViewGroup rows = a.findViewById(R.id.appbox_catalog_detail_goods_item_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.appbox_goods_item_label_text_view)).getText().toString())) {
                row.findViewById(R.id.appbox_goods_item_value_text_view).performClick();
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void normalDetailShowsImagesItemsAndLabels() {
        Activity a = detail(30);
        assertTrue(Ui.waitUntil(() -> shows(a, "Goods") && shows(a, "Shirts"), Duration.ofSeconds(10)));
        List<String> texts = Ui.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Mug", "A big mug", "Tel", "0300000000", "Site")));
        assertEquals(View.GONE, a.findViewById(R.id.appbox_catalog_progressbar).getVisibility());
        ViewGroup dots = a.findViewById(R.id.appbox_catalog_pageIndicator);
        assertEquals(2, dots.getChildCount());
        RecyclerView pager = (RecyclerView) ((ViewGroup) a.findViewById(R.id.appbox_catalog_detail_normal_image_view_pager)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getItemCount());

        assertEquals("tel:0300000000", tapItem(a, "Tel").getDataString());
        assertEquals("mailto:shop@example.com", tapItem(a, "Mail").getDataString());
        assertTrue(tapItem(a, "Map").getDataString().startsWith("https://www.google.com/maps/search/?api=1&query=Tokyo"));
        Intent out = tapItem(a, "Site");
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/mug", out.getDataString());

        // an in-app link opens the web view, which shows the error page when the load fails
        Intent in = tapItem(a, "Page");
        assertEquals(CustomAppboxCatalogWebViewActivity.class.getName(), in.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(CustomAppboxCatalogWebViewActivity.class, in).setup().get();
        WebView view = web.findViewById(R.id.appbox_catalog_web_view);
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/page/mug"));
        shadowOf(view).getWebViewClient().onReceivedError(view, null, null);
        assertEquals("file:///android_asset/appbox_webview_error.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void flyerShowsImageStripAndInfo() {
        Activity a = detail(31);
        assertTrue(Ui.waitUntil(() -> a.findViewById(R.id.appbox_catalog_flyer_web_view) != null, Duration.ofSeconds(10)));
        WebView image = a.findViewById(R.id.appbox_catalog_flyer_web_view);
        assertTrue(image.getSettings().getBuiltInZoomControls());
        assertTrue(shadowOf(image).getLastLoadedUrl().endsWith("/img/20x20/d0605e.png"));
        RecyclerView strip = a.findViewById(R.id.appbox_catalog_flyer_recycler_view);
        Ui.settle(Duration.ofMillis(500));
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shadowOf(image).getLastLoadedUrl().endsWith("/img/20x20/c04d4b.png"));
        Ui.settle(Duration.ofMillis(300));
        assertTrue(strip.findViewHolderForAdapterPosition(1).itemView.isSelected());

        assertNotNull(shadowOf(a).getOptionsMenu().findItem(R.id.menu_appbox_catalog_flyer_info));
        shadowOf(a).clickMenuItem(R.id.menu_appbox_catalog_flyer_info);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxCatalogDetailNormalActivity.class.getName(), info.getComponent().getClassName());
        Activity normal = Robolectric.buildActivity(CustomAppboxCatalogDetailNormalActivity.class, info).setup().get();
        assertTrue(Ui.waitUntil(() -> shows(normal, "Weekly flyer") && shows(normal, "Sale"), Duration.ofSeconds(10)));

        // a flyer without images shows an empty strip
        Activity blank = detail(33);
        assertTrue(Ui.waitUntil(() -> blank.findViewById(R.id.appbox_catalog_flyer_recycler_view) != null, Duration.ofSeconds(10)));
        assertEquals(0, ((RecyclerView) blank.findViewById(R.id.appbox_catalog_flyer_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void detailLoadedInBackgroundShowsOnReturn() {
        Intent intent = AppboxCatalogUiManager.getDetailViewIntent(RuntimeEnvironment.getApplication(), 30);
        ActivityController<CustomAppboxCatalogDetailActivity> c = Robolectric.buildActivity(CustomAppboxCatalogDetailActivity.class, intent).setup();
        c.pause().stop().saveInstanceState(new Bundle());
        Ui.settle(Duration.ofSeconds(2));
        c.start().resume();
        assertTrue(Ui.waitUntil(() -> shows(c.get(), "Mug"), Duration.ofSeconds(10)));
    }

    @Test
    public void unknownTypeOrMissingGoodsShowsErrorWithClose() {
        for (int goodsId : new int[] {32, 99}) {
            Activity a = detail(goodsId);
            assertTrue(Ui.waitUntil(() -> shows(a, "Close"), Duration.ofSeconds(10)));
            assertTrue(shows(a, "Could not load. Please try again."));
            assertEquals(View.GONE, a.findViewById(R.id.appbox_catalog_progressbar).getVisibility());
            View close = a.findViewById(com.google.android.material.R.id.snackbar_action);
            close.performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void sectionShowsFirstGoodsInOneColumnOrGrid() {
        Fragment single = AppboxCatalogUiManager.getSectionFragment(101, 3, 1);
        FragmentActivity a = Ui.host(single);
        ViewGroup rows = single.getView().findViewById(R.id.appbox_catalog_section_single_main_layout);
        assertTrue(Ui.waitUntil(() -> rows.getChildCount() == 3, Duration.ofSeconds(10)));
        assertEquals(List.of("Shirt 1", "cotton", "Shirt 2", "cotton", "Shirt 3", "cotton"), Ui.texts(rows));
        assertEquals(View.GONE, single.getView().findViewById(R.id.appbox_catalog_progressbar).getVisibility());
        rows.getChildAt(2).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxCatalogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("KEY_GOODS_ID", 0));
        // a reload shows the goods once
        ((AppboxCatalogSectionSingleFragment) single).triggerRequest();
        assertTrue(Ui.waitUntil(() -> single.getView().findViewById(R.id.appbox_catalog_progressbar).getVisibility() == View.GONE, Duration.ofSeconds(10)));
        assertEquals(3, rows.getChildCount());

        Fragment grid = AppboxCatalogUiManager.getSectionFragment(102, 4, 2);
        FragmentActivity b = Ui.host(grid);
        android.widget.GridLayout cells = grid.getView().findViewById(R.id.appbox_catalog_section_grid_layout);
        assertTrue(Ui.waitUntil(() -> cells.getChildCount() == 3, Duration.ofSeconds(10)));
        assertEquals(2, cells.getColumnCount());
        assertEquals("Mug", Ui.texts(cells.getChildAt(0)).get(0));
        cells.getChildAt(1).performClick();
        assertEquals(31, shadowOf(b).getNextStartedActivity().getIntExtra("KEY_GOODS_ID", 0));
    }
}
