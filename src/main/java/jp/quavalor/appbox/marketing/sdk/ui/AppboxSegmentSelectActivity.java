/*
 * Shows one segment's options as a single- or multiple-choice list and returns the user's choices
 * to the caller. The segment arrives as a parcelable intent extra, and onCreate reads it before
 * initLayout and showOption, which both use it. showOption builds the adapter from option names,
 * sets the choice mode from the segment's multiple flag and pre-checks previously selected values.
 * Pressing send copies each row's checked state into its option's isSet flag, then finishes with
 * RESULT_OK, the full option list and the segment key id. Pressing back finishes without setting a
 * result.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseSegmentSelectActivity;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;

/**
 * ユーザセグメント選択画面
 * @hide
 */
public class AppboxSegmentSelectActivity extends AppboxBaseSegmentSelectActivity {

    /**
     * 選択結果 （ArrayList<AppboxSegmentModel.Option>）
     * @hide
     */
    public static final String KEY_OPTION_RESULTS = "KEY_OPTION_RESULTS";

    /**
     * セグメント KEY ID
     * @hide
     */
    public static final String KEY_KEY_ID = "KEY_KEY_ID";

    /** セグメント */
    protected static final String KEY_SEGMENT = "KEY_SEGMENT";

    /** セグメント */
    private AppboxSegmentModel.Segment segment;

    /** リストビュー */
    private ListView listView;

    /**
     * インテントの生成
     * @hide
     */
    public static Intent createIntent(final Context context, final AppboxSegmentModel.Segment segment){
        // The segment must be parcelable, and onCreate reads it back under the same key.
        return new Intent(context, AppboxSegmentSelectActivity.class).putExtra(KEY_SEGMENT, segment);
    }

    /**
     * 表示用のリスト
     * @return リスト
     */
    private List<String> createStringList(){
        // Names are added in option order, so list row i always matches segment.options index i,
        // which onClickSend and setChecked rely on.
        final List<String> list = new ArrayList<>(segment.options.size());
        for(final AppboxSegmentModel.Option option : segment.options){
            list.add(option.name);
        }
        return list;
    }

    @Override
    public AppboxSegmentModel.Segment getSegment() {
        return segment;
    }

    /**
     * レイアウトを初期化する
     */
    private void initLayout(){
        final TextView titleView = findViewById(R.id.appbox_user_segment_header_title);
        titleView.setText(getString(R.string.appbox_user_segment_choice_title, segment.name));

        final View sendView = findViewById(R.id.appbox_user_segment_select_button_send);
        sendView.setOnClickListener(v -> handleSendClick(this, v));

        final View backView = findViewById(R.id.appbox_user_segment_select_button_back);
        backView.setOnClickListener(v -> handleBackClick(this, v));
    }

    /**
     * 送信ボタンの操作
     * @param activity アクティビティ
     * @param v ビュー
     */
    public static void handleSendClick(AppboxSegmentSelectActivity activity, View v) {
        activity.onClickSend();
    }

    /**
     * 送信ボタンの操作
     */
    private void onClickSend() {
        final ArrayList<AppboxSegmentModel.Option> value = new ArrayList<>();
        // Positions that were never checked return false from the sparse array, so every option
        // gets an explicit isSet value, not only the checked ones.
        final SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        for (int i=0; i<segment.options.size(); i++) {
            final AppboxSegmentModel.Option option = segment.options.get(i);
            option.isSet = checkedPositions.get(i);
            value.add(option);
        }
        // The result reuses the launching intent, so its original extras, including the segment,
        // travel back alongside the results and the key id.
        setResult(Activity.RESULT_OK, getIntent().putParcelableArrayListExtra(KEY_OPTION_RESULTS, value).putExtra(KEY_KEY_ID, segment.keyId));
        finish();
    }

    /**
     * 戻るボタンの操作
     * @hide
     */
    public static void handleBackClick(AppboxSegmentSelectActivity activity, View v) {
        activity.finish();
    }

    /**
     * チェック状態の設定（ラジオボタンまたはチェックボックスの表示状態）
     */
    private void setChecked(){
        // For each previously selected value id, the first option with a matching valueId is
        // checked, and ids with no match are ignored. For example, selected ids [5] with option
        // ids [3, 5, 7] check row 1.
        for(final Integer selectedValueId : segment.getSelectedValueIds()){
            for(int i=0; i<segment.options.size(); i++){
                if(segment.options.get(i).valueId == selectedValueId.intValue()){
                    listView.setItemChecked(i, true);
                    break;
                }
            }
        }
    }

    /**
     * 要素の表示
     */
    private void showOption() {
        listView = findViewById(R.id.appbox_segment_select_list_view);
        final int layout;
        final int choiceMode;
        if(segment.isMultiple){
            layout = R.layout.appbox_marketing_info_list_item_mutiple_choice;
            choiceMode = ListView.CHOICE_MODE_MULTIPLE;
        } else {
            layout = R.layout.appbox_marketing_info_list_item_single_choice;
            choiceMode = ListView.CHOICE_MODE_SINGLE;
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), layout, createStringList());
        listView.setAdapter(adapter);
        // The choice mode is set before setChecked runs, because setItemChecked has no effect in
        // CHOICE_MODE_NONE.
        listView.setChoiceMode(choiceMode);
        setChecked();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The segment must be read before initLayout and showOption, because both dereference it.
        segment = getIntent().getParcelableExtra(KEY_SEGMENT);

        setContentView(R.layout.appbox_marketing_segment_select_activity);
        initLayout();
        showOption();
    }
}
