/*
 * Shows the options of one segment, passed in the intent under KEY_SEGMENT, as a single-choice or
 * multiple-choice list and returns the edited options to CustomAppboxSegmentActivity. onCreate
 * reads the segment before initLayout and showOption, which both use it. The adapter lists option
 * names in their order, so list position i is segment.options index i; setChecked and onClickSend
 * rely on this. The result carries every option with its isSet flag updated, plus the segment's
 * key ID.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.ma_go.R;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxSegmentSelectActivity;

import ui.click.ClickDispatcher;

import java.util.ArrayList;

/**
 * Segment の選択肢を選ぶActivityです。<br>
 * 選択結果は呼び出し元に返します。
 *
 * @see #showOption()
 * @see CustomAppboxSegmentActivity#onClickItem(AppboxSegmentModel.Segment)
 */
public class CustomAppboxSegmentSelectActivity extends AppboxSegmentSelectActivity {

    public static final int DEFAULT_CODE = 0;

    /** セグメント。 */
    public AppboxSegmentModel.Segment segment;

    /** 一覧。 */
    public ListView listView;

    /**
     * インテントを作成します。
     *
     * @param context startActivity()やContentResolver()などを呼び出す際のユーザーコンテキスト
     * @param segment 編集の対象となる元のセグメント
     * @return 作成されたインテント
     */
    public static Intent createIntent(final Context context, final AppboxSegmentModel.Segment segment) {
        // onCreate reads the segment back with getParcelableExtra under the same KEY_SEGMENT key.
        return new Intent(context, CustomAppboxSegmentSelectActivity.class)
            .putExtra("KEY_SEGMENT", segment);
    }

    /**
     * Segmentを取得します。
     *
     * @return 編集対象の {@link AppboxSegmentModel.Segment}
     */
    @Override
    public final AppboxSegmentModel.Segment getSegment() {
        return segment;
    }

    /**
     * 選択肢の名前を取得します。
     *
     * @return 選択肢名の一覧
     */
    public final ArrayList<String> getOptionNames() {
        // Names keep the order of segment.options, so options A, B, C become rows 0, 1, 2, which
        // lets row positions index options directly.
        final ArrayList<String> list = new ArrayList<>(segment.options.size());
        for (AppboxSegmentModel.Option option : segment.options) {
            list.add(option.name);
        }
        return list;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because initLayout and showOption both dereference segment.
        segment = getIntent().getParcelableExtra("KEY_SEGMENT");
        setContentView(R.layout.appbox_marketing_segment_select_activity);
        initLayout();

        showOption();
    }

    /**
     * 画面の初期設定を行います。
     */
    public final void initLayout() {
        final TextView title = (TextView) findViewById(R.id.appbox_user_segment_header_title);
        title.setText(getString(R.string.appbox_user_segment_choice_title,
            segment.name));
        // The send button's listener is a ClickDispatcher bound to this activity; back finishes
        // without setResult, so the caller gets RESULT_CANCELED and keeps its data.
        findViewById(R.id.appbox_user_segment_select_button_send).setOnClickListener(
            new ClickDispatcher(28, this));
        findViewById(R.id.appbox_user_segment_select_button_back).setOnClickListener(
            v -> finish());
    }

    /**
     * 選択一覧の描画を初期化します。<br>
     */
    public final void showOption() {
        listView = (ListView) findViewById(R.id.appbox_segment_select_list_view);

        final int choiceMode;
        final int itemViewType;

        // 複数選択
        if (segment.isMultiple) {
            // Multiple-choice segments allow any number of checked rows, while single choice keeps
            // at most one row checked.
            choiceMode = ListView.CHOICE_MODE_MULTIPLE;
            itemViewType = R.layout.appbox_marketing_info_list_item_mutiple_choice;
        } else {
            // 単一選択
            choiceMode = ListView.CHOICE_MODE_SINGLE;
            itemViewType = R.layout.appbox_marketing_info_list_item_single_choice;
        }
        // Androidデフォルトの ArrayAdapter
        // 選択情報一覧を作成し、 ListViewに表示させます。
        final ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(
                getApplicationContext(), itemViewType, getOptionNames());
        listView.setAdapter(adapter);
        // Set before setChecked, because ListView ignores setItemChecked while the choice mode is
        // none.
        listView.setChoiceMode(choiceMode);

        // ユーザーの選択をここでチェックします。
        setChecked();
    }

    /**
     * 選択済の部分をチェックします。
     */
    public final void setChecked() {
        // For each selected value ID, the row of the matching option is checked, and IDs without
        // an option are skipped. In single-choice mode each check clears the previous one, so with
        // IDs 3 and 7 selected only the row for 7 stays checked.
        for (int id : segment.getSelectedValueIds()) {
            for (int i = 0; i < segment.options.size(); ++i) {
                if (segment.options.get(i).valueId == id) {
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    /**
     * 送信アクションを遂行します。
     */
    public final void onClickSend() {
        final ArrayList<AppboxSegmentModel.Option> options = new ArrayList<>();

        // The array holds only positions that were checked at some point; get(i) returns false for
        // all others, so each option gets an explicit isSet value.
        final SparseBooleanArray array = listView.getCheckedItemPositions();
        for (int i = 0; i < segment.options.size(); ++i) {
            final AppboxSegmentModel.Option option = segment.options.get(i);
            // The Option objects are changed in place; unchecked options stay in the list with
            // isSet false rather than being dropped.
            option.isSet = array.get(i);
            options.add(option);
        }

        // The activity's own start intent is reused as the result, so it still carries KEY_SEGMENT
        // next to KEY_OPTION_RESULTS and KEY_KEY_ID.
        setResult(RESULT_OK,
            getIntent().putParcelableArrayListExtra("KEY_OPTION_RESULTS", options)
                .putExtra("KEY_KEY_ID", segment.keyId));

        finish();
    }
}
