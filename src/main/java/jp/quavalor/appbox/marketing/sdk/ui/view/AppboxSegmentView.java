/*
 * Renders one marketing segment as a title plus a row of selected-label text views separated by
 * dividers, and reports taps on that row to an optional listener. setSegment rebuilds the whole
 * child hierarchy from the segment, using createSelectedLabels to pick the strings and setLabels
 * to inflate them, while the listener field is only read when a tap happens.
 */
package jp.quavalor.appbox.marketing.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;

/**
 * セグメント用のView
 */
public class AppboxSegmentView extends FrameLayout {

    /**
     * Read at tap time, so it may be set before or after setSegment; null means taps are ignored.
     */
    private OnValueClickListener onValueClickListener;

    public AppboxSegmentView(@NonNull Context context) {
        super(context);
    }

    public AppboxSegmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppboxSegmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private List<String> createSelectedLabels(AppboxSegmentModel.Segment segment) {
        List<String> selectedLabels = segment.getSelectedLabels();
        // Appends the un-selected placeholder string to the same list returned by
        // getSelectedLabels, so an empty selection still shows one label.
        if (selectedLabels.isEmpty()) {
            selectedLabels.add(getContext().getString(R.string.appbox_user_segment_un_selected));
        }
        return selectedLabels;
    }

    private void handleSegmentClick(AppboxSegmentModel.Segment segment, View v) {
        if (onValueClickListener != null)
            onValueClickListener.onValueClick(segment);
    }

    private void setLabels(List<String> labels, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < labels.size(); i++) {
            String option = labels.get(i);
            // Inflated with attachToRoot false so the cast yields the TextView itself, which is
            // then added explicitly.
            TextView label = (TextView) inflater.inflate(R.layout.appbox_marketing_segment_option_selected_text, container, false);
            label.setText(option);
            container.addView(label);
            // A divider goes after every label except the last: three labels give label, divider,
            // label, divider, label, five children.
            if (labels.size() > 0 && i != labels.size() - 1) inflate(getContext(), R.layout.appbox_marketing_divider, container);
        }
    }

    /**
     * セグメントの編集を促すのvalueがタップされた際のリスナー設定用
     * @param onValueClickListener コールバック
     */
    public void setOnValueClickListener(OnValueClickListener onValueClickListener) {
        this.onValueClickListener = onValueClickListener;
    }

    /**
     * Segmentモデルをセットして描画する
     * @param segment セグメント
     */
    public void setSegment(AppboxSegmentModel.Segment segment) {
        // Clears any previous layout so calling setSegment again replaces rather than stacks
        // content.
        removeAllViews();
        inflate(getContext(), R.layout.appbox_marketing_segment_view, this);
        ((TextView) findViewById(R.id.appbox_user_segment_title_text_view)).setText(segment.name);
        ViewGroup labelsContainer = findViewById(R.id.appbox_user_segment_selected_label_container);
        List<String> selectedLabels = createSelectedLabels(segment);
        setLabels(selectedLabels, labelsContainer);
        // The click is bound to the label container, not the title, and captures this segment.
        labelsContainer.setOnClickListener(v -> handleSegmentClick(segment, v));
    }

    public interface OnValueClickListener {
        void onValueClick(AppboxSegmentModel.Segment segment);
    }
}
