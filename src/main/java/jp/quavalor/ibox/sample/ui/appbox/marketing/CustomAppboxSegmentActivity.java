/*
 * Lists the user's segments loaded by the SDK base class, opens a selection screen for a tapped
 * segment, and sends the edited choices through the SDK. A row tap starts
 * CustomAppboxSegmentSelectActivity with request code 1. Its result replaces the options of the
 * matching segment taken from getSegments, and the list is then redrawn. The send button is
 * disabled while a send is pending. Leaving by cancel, by a successful send or by the back key
 * stores initial_segment_completed, which decides in initLayout whether the back button works on
 * the next visit.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.co.ma_go.R;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxSegmentActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.view.CustomAppboxSegmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Segment(ユーザー属性)の一覧を表示するActivityです。<br>
 * 項目を押すと {@link CustomAppboxSegmentSelectActivity} で選択肢を選べます。
 *
 * @see CustomAppboxSegmentSelectActivity
 */
public class CustomAppboxSegmentActivity extends AppboxSegmentActivity {

    /** 一覧。 */
    public ListView listView;

    /** 送信ボタン。 */
    public Button sendButton;

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appbox_marketing_segment_activity);

        initLayout();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; finishRequested also stores the flag, so both
        // ways of leaving mark the initial segment setting as completed.
        AppboxCoreUtil.getPreference(this).edit().putBoolean("initial_segment_completed", true).apply();
    }

    @Override
    public final void onLoadSegments(final AppboxSegmentModel result) {
        // An empty segment list is treated as a failed load; the dialog's OK finishes the
        // activity, so no list is built.
        if (getSegments().isEmpty()) {
            showMessageDialog(R.string.appbox_user_segment_load_failed_dialog_title,
                R.string.appbox_user_segment_load_failed_dialog_message);
            return;
        }

        // listView is assigned only here, and updateSegmentOptions reads its adapter; results can
        // only arrive after a row tap, and rows exist only after this point.
        listView = (ListView) findViewById(R.id.appbox_user_segment_list_view);
        // The adapter holds the list from getSegments; updateSegmentOptions changes Segment
        // objects taken from getSegments and then calls notifyDataSetChanged to show the change.
        listView.setAdapter(new SegmentAdapter(getApplicationContext(), getSegments(),
            this::onClickItem));
        sendButton.setEnabled(true);
    }

    @Override
    public final void onPostCancel() {
        // Cancelling also marks the initial segment setting as completed, the same as a successful
        // send.
        finishRequested();
    }

    @Override
    public final void onPostSend(final boolean requestResult) {
        // Re-enabled on either outcome; on failure the dialog's OK still finishes the activity, so
        // the user leaves this screen in both cases.
        sendButton.setEnabled(true);

        if (requestResult) {
            finishRequested();
        } else {
            showMessageDialog(R.string.appbox_user_segment_update_failed_dialog_title,
                R.string.appbox_user_segment_update_failed_dialog_message);
        }
    }

    /**
     * タイトルとメッセージのダイアログを表示します。
     *
     * @param titleId タイトルの文字列リソースID
     * @param messageId メッセージの文字列リソースID
     */
    public final void showMessageDialog(final int titleId, final int messageId) {
        // OK always finishes the activity, so this dialog ends the screen; both callers here use
        // it for failures.
        new AlertDialog.Builder(this)
            .setTitle(titleId)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
            .create().show();
    }

    /**
     * このActivityを終了させます。
     */
    private void finishRequested() {
        // The flag is written before finish so that the next initLayout wires up the back button;
        // apply saves it asynchronously.
        AppboxCoreUtil.getPreference(this).edit().putBoolean("initial_segment_completed", true).apply();
        finish();
    }

    /**
     * 項目をクリックした時に呼ばれます。<br>
     * このクリックで、 {@link CustomAppboxSegmentSelectActivity} を開きます。
     *
     * @param segment このクリックアクションで利用するSegment。
     */
    public final void onClickItem(final AppboxSegmentModel.Segment segment) {
        // Request code 1 is the value onActivityResult checks; changing only one of them makes the
        // selection result be ignored.
        startActivityForResult(CustomAppboxSegmentSelectActivity.createIntent(getApplicationContext(), segment),
            1);
    }


    /**
     * このActivityの初期化を行います。
     */
    public final void initLayout() {
        // 送信ボタンの設定をします。
        sendButton = (Button) findViewById(R.id.appbox_user_segment_send_button);
        // Goes through requestSend and sendSegments, which disable the button before onClickSend,
        // so a second tap is ignored while a send is pending.
        sendButton.setOnClickListener(v -> requestSend(this));

        final View cancelButton = findViewById(R.id.appbox_user_segment_cancel_button);
        cancelButton.setOnClickListener(v -> onClickCancel());

        final SharedPreferences pref = AppboxCoreUtil.getPreference(this);
        final boolean initialCompleted = pref.getBoolean("initial_segment_completed", false);

        View backButton = findViewById(R.id.appbox_user_segment_button_back);
        // Until the first setting is completed, the back button is INVISIBLE, which keeps its
        // space in the layout; afterwards it finishes without saving anything.
        if (initialCompleted) {
            backButton.setOnClickListener(v -> finish());
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 指定されたActivityで送信を行います。
     *
     * @param activity 送信を行うActivity
     */
    public static void requestSend(final CustomAppboxSegmentActivity activity) {
        activity.sendSegments();
    }

    /**
     * 送信ボタンを無効にしてから送信します。
     */
    private void sendSegments() {
        sendButton.setEnabled(false);
        onClickSend();
    }

    /**
     * Segmentの選択が終えたタイミングで選択済Segmentを更新します。
     *
     * @param requestCode リクエストコード
     * @param resultCode 結果コード
     * @param data 選択結果を含むIntent
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 選択画面から正常に戻った場合のみ更新する
        if (RESULT_OK == resultCode && 1 == requestCode) {
            // The keys must match those written by CustomAppboxSegmentSelectActivity.onClickSend;
            // a missing key ID falls back to 0.
            final int keyId = data.getIntExtra("KEY_KEY_ID", 0);
            final ArrayList<AppboxSegmentModel.Option> resultOptions =
                data.getParcelableArrayListExtra("KEY_OPTION_RESULTS");

            updateSegmentOptions(keyId, resultOptions);
        }
    }

    /**
     * 選択済の内容を更新します。
     *
     * @param id 選択済にアップデートかけるキーID
     * @param options 選択部分
     */
    public final void updateSegmentOptions(final int id, final ArrayList<AppboxSegmentModel.Option> options) {
        // 対応するSegmentを抜き取り
        for (AppboxSegmentModel.Segment s : getSegments()) {
            // Only the first segment with this key ID is updated; if none matches, nothing
            // changes, but the list is still redrawn.
            if (s.keyId == id) {
                // 更新
                s.options = options;
                break;
            }
        }

        // 一覧を再描画する
        ListAdapter adapter = listView.getAdapter();
        ((SegmentAdapter) adapter).notifyDataSetChanged();
    }

    /**
     * リスト用アダプターです。<br>
     * Segmentの一覧を表示するものです。<br>
     */
    public static final class SegmentAdapter extends ArrayAdapter<AppboxSegmentModel.Segment> {
        /** ビューを作成するためのインフレーターです。 */
        public final LayoutInflater inflater;

        /**
         * セグメント値をクリックした際のリスナー。
         */
        public final CustomAppboxSegmentView.OnValueClickListener valueClickListener;

        /**
         * SegmentAdapter を生成します。
         * @param context startActivity()やContentResolver()などを呼び出す際のユーザーコンテキスト
         * @param objects アダプタが利用するオブジェクトリスト
         * @param listener セグメント値クリック時のイベントハンドラー
         */
        public SegmentAdapter(final Context context, final List<AppboxSegmentModel.Segment> objects,
                       final CustomAppboxSegmentView.OnValueClickListener listener) {
            // Resource 0 is passed because getView always inflates its own row layout and never
            // uses a default one.
            super(context, 0, objects);

            this.inflater = LayoutInflater.from(context);
            this.valueClickListener = listener;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled: a reused view only gets its listener and segment reset, so each
            // row shows the segment at its current position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.appbox_marketing_user_segment_item, parent, false);
            }

            // The cast requires the root view of appbox_marketing_user_segment_item to be a
            // CustomAppboxSegmentView.
            final CustomAppboxSegmentView segmentView = (CustomAppboxSegmentView) convertView;
            segmentView.setOnValueClickListener(valueClickListener);
            // その位置のSegmentを得る
            final AppboxSegmentModel.Segment segment = getItem(position);
            // ここでそのビューにSegmentをセットします。
            segmentView.setSegment(segment);

            return convertView;
        }

    }

}
