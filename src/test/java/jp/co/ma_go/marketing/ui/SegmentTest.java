package jp.co.ma_go.marketing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentSelectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class SegmentTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private Context app;

    @Before
    public void device() {
        app = Device.registered();
    }

    private static CustomAppboxSegmentActivity openSegments() {
        Intent intent = Device.drawer(Device.main(), R.id.drawer_segment);
        CustomAppboxSegmentActivity segments = Device.open(intent);
        Device.waitFor("the segments", () -> segments.sendButton.isEnabled());
        return segments;
    }

    @Test
    public void segmentsLoadEditAndSave() {
        CustomAppboxSegmentActivity segments = openSegments();
        ListView list = segments.listView;
        assertEquals(Arrays.asList("Age", "30s", "Likes", "Not selected"), Ui.texts(list));
        // the first time, the screen is left by sending or cancelling only
        assertEquals(View.INVISIBLE, segments.findViewById(R.id.appbox_user_segment_button_back).getVisibility());

        list.getChildAt(1).findViewById(R.id.appbox_user_segment_selected_label_container).performClick();
        Intent choose = Device.started(segments);
        Device.assertOpens(CustomAppboxSegmentSelectActivity.class, choose);
        CustomAppboxSegmentSelectActivity select = Device.open(choose);
        assertEquals("Choose Likes", Ui.texts(select.getWindow().getDecorView()).get(0));
        select.listView.performItemClick(select.listView.getChildAt(0), 0, 0);
        select.listView.performItemClick(select.listView.getChildAt(1), 1, 1);
        select.findViewById(R.id.appbox_user_segment_select_button_send).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        shadowOf(segments).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Ui.settle(java.time.Duration.ofMillis(200));
        assertEquals(Arrays.asList("Age", "30s", "Likes", "Food", "Sports"), Ui.texts(segments.listView));

        segments.sendButton.performClick();
        Device.waitFor("the send", segments::isFinishing);
        String sent = server.records("users").get(server.records("users").size() - 1);
        assertTrue(sent, sent.contains("\"segmentlist\":{\"1\":[\"12\"],\"2\":[\"21\",\"22\"]}")
                || sent.contains("\"segmentlist\":{\"2\":[\"21\",\"22\"],\"1\":[\"12\"]}"));
        assertTrue(AppboxCoreUtil.getPreference(app).getBoolean("initial_segment_completed", false));

        // later visits show the saved choice and a back button
        CustomAppboxSegmentActivity again = openSegments();
        assertEquals(Arrays.asList("Age", "30s", "Likes", "Food", "Sports"), Ui.texts(again.listView));
        again.findViewById(R.id.appbox_user_segment_button_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void selectScreenSendsSingleChoiceAndBackSendsNothing() {
        CustomAppboxSegmentActivity segments = openSegments();
        segments.listView.getChildAt(0).findViewById(R.id.appbox_user_segment_selected_label_container).performClick();
        Intent choose = Device.started(segments);
        CustomAppboxSegmentSelectActivity select = Device.open(choose);
        assertEquals(ListView.CHOICE_MODE_SINGLE, select.listView.getChoiceMode());
        assertEquals(1, select.listView.getCheckedItemPosition());
        select.findViewById(R.id.appbox_user_segment_select_button_back).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        select = Device.open(choose);
        select.listView.performItemClick(select.listView.getChildAt(0), 0, 0);
        select.findViewById(R.id.appbox_user_segment_select_button_send).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(1, result.getIntExtra("KEY_KEY_ID", 0));
        shadowOf(segments).receiveResult(choose, Activity.RESULT_OK, result);
        Ui.settle(java.time.Duration.ofMillis(200));
        assertEquals("20s", Ui.texts(segments.listView).get(1));

        segments.findViewById(R.id.appbox_user_segment_cancel_button).performClick();
        assertTrue(segments.isFinishing());
        assertTrue(!String.valueOf(server.records("users")).contains("segmentlist"));
    }

    @Test
    public void unknownUserShowsTheLoadFailure() {
        // a user the server does not know
        app.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_user_id", "abxunknown").commit();
        Intent intent = Device.drawer(Device.main(), R.id.drawer_segment);
        CustomAppboxSegmentActivity segments = Device.open(intent);
        Device.waitFor("the load failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Could not load your profile.", String.valueOf(shadowOf(failed).getMessage()));
        Device.press(failed, AlertDialog.BUTTON_POSITIVE);
        assertTrue(segments.isFinishing());
    }
}
