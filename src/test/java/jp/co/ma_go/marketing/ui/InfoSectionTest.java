package jp.co.ma_go.marketing.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxMarketingUiManager;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxMessageViewActivity;

import static org.junit.Assert.assertEquals;

@RunWith(StubServerTestRunner.class)
public class InfoSectionTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    @Before
    public void device() {
        Device.registered();
    }

    private static ViewGroup rows(View root) {
        return root.findViewById(R.id.appbox_section_message_container);
    }

    @Test
    public void homeLayoutSectionListsLatestMessagesAndOpensOne() {
        MainActivity main = Device.main();
        Device.waitFor("the section", () -> rows(main.getWindow().getDecorView()) != null
                && rows(main.getWindow().getDecorView()).getChildCount() > 0);
        ViewGroup rows = rows(main.getWindow().getDecorView());
        assertEquals(2, rows.getChildCount());
        assertEquals(Arrays.asList("New menu", "5 min ago", "Sale", "2 hours ago"), Ui.texts(rows));

        rows.getChildAt(1).performClick();
        Intent view = Device.started(main);
        Device.assertOpens(CustomAppboxMessageViewActivity.class, view);
        assertEquals("1002", view.getStringExtra("id"));
    }

    @Test
    public void categorySectionsListTheirOwnOrShowEmpty() {
        MainActivity main = Device.main();
        Fragment news = AppboxMarketingUiManager.getSectionFragment(5, "news");
        MainActivity.addFragment(main, news);
        Device.waitFor("the news", () -> news.getView() != null && rows(news.getView()).getChildCount() > 0);
        assertEquals(Arrays.asList("New menu", "Welcome"),
                Arrays.asList(Ui.texts(rows(news.getView())).get(0), Ui.texts(rows(news.getView())).get(2)));

        Fragment none = AppboxMarketingUiManager.getSectionFragment(5, "none");
        MainActivity.addFragment(main, none);
        Device.waitFor("the empty section", () -> none.getView() != null
                && none.getView().findViewById(R.id.appbox_marketing_info_section_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(none.getView()).getChildCount());
    }
}
