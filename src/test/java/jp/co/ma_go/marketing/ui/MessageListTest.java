package jp.co.ma_go.marketing.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxInfoListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxMessageViewActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(StubServerTestRunner.class)
public class MessageListTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    @Before
    public void device() {
        Device.registered();
    }

    private static CustomAppboxInfoListActivity openList() {
        MainActivity main = Device.main();
        main.binding.menuButton.performClick();
        CustomAppboxInfoListActivity list = Device.open(Device.started(main));
        Device.waitFor("the messages", () -> list.listView != null && list.listView.getCount() == 3);
        return list;
    }

    private static List<String> rows(ListView list) {
        return Ui.texts(list);
    }

    @Test
    public void menuButtonListsServerMessagesAndRowOpensMessage() {
        CustomAppboxInfoListActivity list = openList();
        List<String> texts = rows(list.listView);
        assertEquals(Arrays.asList("New menu", "5 min ago", "Sale", "2 hours ago"), texts.subList(0, 4));
        assertEquals("Welcome", texts.get(4));
        assertTrue(texts.get(5), texts.get(5).matches("\\d{4}/\\d{2}/\\d{2}"));

        // a message read earlier is drawn apart from the unread ones
        jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils.updateReadFlag(list, 1001);
        list.refreshList();
        Ui.settle(java.time.Duration.ofMillis(300));
        int unread = ((ColorDrawable) list.listView.getChildAt(0).getBackground()).getColor();
        int read = ((ColorDrawable) list.listView.getChildAt(2).getBackground()).getColor();
        assertEquals(list.getColor(R.color.appbox_info_list_row_unread), unread);
        assertEquals(list.getColor(R.color.appbox_info_list_row_read), read);

        list.listView.performItemClick(list.listView.getChildAt(1), 1, list.listView.getItemIdAtPosition(1));
        Intent view = Device.started(list);
        Device.assertOpens(CustomAppboxMessageViewActivity.class, view);
        assertEquals("1002", view.getStringExtra("id"));
    }

    @Test
    public void editModeHidesCheckedRowsAndButtonsLeave() {
        CustomAppboxInfoListActivity list = openList();
        list.findViewById(R.id.appbox_imgbtn_edit).performClick();
        assertTrue(list.editMode);
        Ui.settle(java.time.Duration.ofMillis(300));
        ListView edit = list.listView;
        assertEquals(View.VISIBLE, edit.getChildAt(0).findViewById(R.id.appbox_info_list_visible).getVisibility());

        // back leaves edit mode without saving
        edit.performItemClick(edit.getChildAt(0), 0, edit.getItemIdAtPosition(0));
        list.onBackPressed();
        Ui.settle(java.time.Duration.ofMillis(300));
        assertEquals(3, list.listView.getCount());

        list.findViewById(R.id.appbox_imgbtn_edit).performClick();
        Ui.settle(java.time.Duration.ofMillis(300));
        edit = list.listView;
        edit.performItemClick(edit.getChildAt(1), 1, edit.getItemIdAtPosition(1));
        list.findViewById(R.id.appbox_edit_imgbtn_set).performClick();
        Ui.settle(java.time.Duration.ofMillis(300));
        assertEquals(false, list.editMode);
        assertEquals(Arrays.asList("New menu", "Welcome"), Arrays.asList(
                rows(list.listView).get(0), rows(list.listView).get(2)));
        assertEquals(2, list.listView.getCount());

        list.findViewById(R.id.appbox_imgbtn_settings).performClick();
        Device.assertOpens(CustomAppboxSettingsActivity.class, Device.started(list));
        list.findViewById(R.id.appbox_imgbtn_back).performClick();
        Device.assertOpens(MainActivity.class, Device.started(list));
        assertTrue(list.isFinishing());
    }

    @Test
    public void listRefreshesOnItsUpdateBroadcast() throws Exception {
        CustomAppboxInfoListActivity list = openList();
        server.load("stub-data/marketing/ui-later");
        Intent update = new Intent("jp.quavalor.appbox.marketing.sdk.intent.UPDATE_LIST").setPackage(list.getPackageName());
        list.sendBroadcast(update);
        Device.waitFor("the new message", () -> list.listView.getCount() == 4);
        assertEquals("Coupon inside", rows(list.listView).get(0));
        assertNotEquals(0, server.requests().size());
    }
}
