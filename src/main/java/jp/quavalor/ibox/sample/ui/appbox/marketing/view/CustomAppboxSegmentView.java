package jp.quavalor.ibox.sample.ui.appbox.marketing.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.quavalor.appbox.marketing.sdk.ui.view.AppboxSegmentView;

/**
 * The row view of the segment list (root of appbox_marketing_user_segment_item).
 */
public class CustomAppboxSegmentView extends AppboxSegmentView {

    public CustomAppboxSegmentView(@NonNull Context context) {
        super(context);
    }

    public CustomAppboxSegmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppboxSegmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
