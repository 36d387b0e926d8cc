/*
 * Lets the user review and change user segments. The base class loads the segments and calls
 * onLoadSegments, and the list then shows one row per segment. Tapping a value opens
 * AppboxSegmentSelectActivity for a result, and the options it returns replace that segment's
 * options in the shared list. Send disables its button until the base class calls onPostSend,
 * which finishes on success or shows a dialog on failure. Cancel goes through the base class, and
 * onPostCancel finishes the activity.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseSegmentActivity;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.ui.view.AppboxSegmentView;

public class AppboxSegmentActivity extends AppboxBaseSegmentActivity {

    /**
     * Marks results that come from the option selection screen in onActivityResult.
     */
    private static final int REQUEST_CODE_SELECT_OPTION = 1;
    private ListView listView;
    private Button sendBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appbox_marketing_segment_activity);
        initLayout();
    }

    @Override
    public void onLoadSegments(AppboxSegmentModel model) {
        // An empty segment list is treated as a failed load, and dismissing the dialog closes the
        // activity.
        if (getSegments().isEmpty()) {
            showMessageDialog(R.string.appbox_user_segment_load_failed_dialog_title, R.string.appbox_user_segment_load_failed_dialog_message);
            return;
        }
        listView = findViewById(R.id.appbox_user_segment_list_view);
        // Resource id 0 is unused because getView inflates its own item layout. Row value taps are
        // routed to onClickItem.
        UserSegmentListAdapter adapter = new UserSegmentListAdapter(getApplicationContext(), 0, getSegments(), this::onClickItem);
        listView.setAdapter(adapter);
        sendBtn.setEnabled(true);
    }

    @Override
    public void onPostSend(boolean success) {
        // Re-enabled for both outcomes, so the user can retry after a failure.
        sendBtn.setEnabled(true);
        if(success) {
            finish();
        } else {
            showMessageDialog(R.string.appbox_user_segment_update_failed_dialog_title, R.string.appbox_user_segment_update_failed_dialog_message);
        }
    }

    @Override
    public void onPostCancel() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_SELECT_OPTION == requestCode) {
                // These extra names must match the ones the selection screen puts in its result. A
                // missing key id reads as 0.
                int keyId = intent.getIntExtra("KEY_KEY_ID", 0);
                List<AppboxSegmentModel.Option> options = intent.getParcelableArrayListExtra("KEY_OPTION_RESULTS");
                applySelectedOptions(keyId, options);
            }
        }
    }

    private void applySelectedOptions(int keyId, List<AppboxSegmentModel.Option> options) {
        // The first segment whose keyId matches takes the options. If none matches, nothing
        // changes, but the list is still redrawn.
        for (AppboxSegmentModel.Segment segment : getSegments()) {
            if (segment.keyId == keyId) {
                segment.options = options;
                break;
            }
        }
        // The adapter holds the same segment objects, so redrawing shows the options changed
        // above.
        UserSegmentListAdapter adapter = (UserSegmentListAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    private void initLayout() {
        sendBtn = findViewById(R.id.appbox_user_segment_send_button);
        sendBtn.setOnClickListener(this::onSendClicked);
        findViewById(R.id.appbox_user_segment_cancel_button).setOnClickListener(this::onCancelClicked);
        findViewById(R.id.appbox_user_segment_button_back).setOnClickListener(this::onBackClicked);
    }

    public void onSendClicked(View view) {
        // Disabled so that Send cannot be pressed again while a send is pending. onPostSend
        // enables it again.
        sendBtn.setEnabled(false);
        onClickSend();
    }

    private void onCancelClicked(View view) {
        onClickCancel();
    }

    public void onBackClicked(View view) {
        finish();
    }

    private void onClickItem(AppboxSegmentModel.Segment segment) {
        Intent intent = AppboxSegmentSelectActivity.createIntent(getApplicationContext(), segment);
        startActivityForResult(intent, REQUEST_CODE_SELECT_OPTION);
    }

    private void showMessageDialog(int titleId, int messageId) {
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                    // OK on either failure dialog closes the activity.
                    finish();
                })
                .create()
                .show();
    }

    public static class UserSegmentListAdapter extends ArrayAdapter<AppboxSegmentModel.Segment> {

        private final LayoutInflater inflater;
        private final AppboxSegmentView.OnValueClickListener onValueClickListener;

        public UserSegmentListAdapter(Context context, int resource, List<AppboxSegmentModel.Segment> items, AppboxSegmentView.OnValueClickListener onValueClickListener) {
            super(context, resource, items);
            inflater = LayoutInflater.from(context);
            this.onValueClickListener = onValueClickListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, otherwise a new one is inflated. The cast requires the
            // item layout's root to be an AppboxSegmentView. The listener and segment are set
            // again on every bind because recycled rows keep the previous row's values.
            AppboxSegmentView segmentView = (AppboxSegmentView) ((convertView == null) ? inflater.inflate(R.layout.appbox_marketing_user_segment_item, parent, false) : convertView);
            segmentView.setOnValueClickListener(onValueClickListener);
            AppboxSegmentModel.Segment segment = getItem(position);
            segmentView.setSegment(segment);
            return segmentView;
        }
    }
}
