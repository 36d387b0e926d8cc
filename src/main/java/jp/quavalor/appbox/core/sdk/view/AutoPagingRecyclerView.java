/*
 * RecyclerView that calls a listener when a scroll leaves the last adapter item fully visible, so
 * the next page can be loaded. init installs a scroll listener that, on each scroll event, caches
 * the layout manager if it is a LinearLayoutManager and then, when a listener is set, asks
 * isScrollEnd. The listener is called on every scroll callback while the end stays fully visible,
 * not once per page, so it has to ignore repeat calls while a load is in progress.
 */
package jp.quavalor.appbox.core.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoPagingRecyclerView extends RecyclerView {

    private LinearLayoutManager linearLayoutManager;

    private OnPageEndListener onPageEndListener;

    public AutoPagingRecyclerView(Context context) {
        super(context);
        init();
    }

    public AutoPagingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoPagingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This occupies RecyclerView's single setOnScrollListener slot; another call to it would
        // drop paging, while listeners added through addOnScrollListener are kept separately.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                findLinerLayoutManager();

                if (null == onPageEndListener) {
                    return;
                }

                if (isScrollEnd()) {
                    onPageEndListener.onPageEnd();
                }
            }
        });
    }

    private void findLinerLayoutManager() {
        // The first match is cached, so a layout manager set later is not picked up. A manager
        // that is not linear leaves the field null, and the lookup is retried on each scroll.
        // GridLayoutManager extends LinearLayoutManager, so it qualifies.
        if (null != linearLayoutManager) {
            return;
        }

        RecyclerView.LayoutManager manager = getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }

        linearLayoutManager = (LinearLayoutManager) manager;
    }

    private boolean isScrollEnd() {

        if (null == linearLayoutManager)
            return false;
        RecyclerView.Adapter adapter = getAdapter();
        if (null == adapter) {
            return false;
        }
        int itemCount = adapter.getItemCount();
        if (0 == itemCount) {
            return false;
        }
        int lastCompletelyVisibleItemPosition =
                linearLayoutManager.findLastCompletelyVisibleItemPosition();
        // With 20 items this is true only when position 19 is fully visible; the method returns -1
        // when no item is fully visible, so the check is then false.
        return lastCompletelyVisibleItemPosition == itemCount - 1;
    }


    public void setOnPageEndListener(OnPageEndListener onPageEndListener) {
        this.onPageEndListener = onPageEndListener;
    }

    public interface OnPageEndListener {
        void onPageEnd();
    }
}
