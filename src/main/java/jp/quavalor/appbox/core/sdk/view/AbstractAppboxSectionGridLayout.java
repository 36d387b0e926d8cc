/*
 * Lays out a list of items as a grid with a fixed number of columns, whose cell width comes from
 * the window width. Subclasses supply the column count, margin, item height, a view per item and
 * the click action. setItems sets the column and row counts, then for each item builds its view,
 * places it with adjustMetrics and wires its click. Existing children are not removed, so a second
 * call adds another set of views.
 */
package jp.quavalor.appbox.core.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;

public abstract class AbstractAppboxSectionGridLayout<T> extends GridLayout {
    public AbstractAppboxSectionGridLayout(Context context) {
        super(context);
    }

    public AbstractAppboxSectionGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractAppboxSectionGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setItems(List<T> list) {
        // Throws before any view is touched.
        if (getColumnSize() < 2) {
            throw new IllegalStateException("カラムサイズは2以上を指定してください");
        }

        setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        setColumnCount(getColumnSize());
        // For example, 7 items in 3 columns give ceil(7/3) = 3 rows; an empty list gives 0 rows
        // and adds nothing.
        setRowCount((int) Math.ceil((double) list.size() / getColumnCount()));

        for (int i = 0; i < list.size(); i++) {

            T element = list.get(i);

            View blockLayout = createBlockLayout(element);

            adjustMetrics(blockLayout, i);
            // The lambda captures this item, so each view reports its own element.
            blockLayout.setOnClickListener(v -> onClickElement(element));
            this.addView(blockLayout);
        }
    }

    public abstract int getItemMargin();

    public abstract int getColumnSize();
    public abstract int getItemHeight();

    /**
     * レイアウト作成
     *
     * @param t 要素
     * @return View
     */
    public abstract View createBlockLayout(T t);

    /**
     * 要素をタップする
     *
     * @param t 要素
     */
    public abstract void onClickElement(T t);

    private void adjustMetrics(View block, int index) {
        int margin = getItemMargin();

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();

        // 幅を設定
        int width = (int) AppboxCoreUtil.getWindowWidth();
        // One margin is taken for each outer edge and each gap, then the rest is split evenly: a
        // 1080 window, margin 20 and 3 columns give (1080 - 80) / 3 = 333. Integer division drops
        // any remainder.
        width = (width - (margin * (getColumnSize() + 1))) / getColumnSize();
        params.width = width;
        // 高さを設定
        params.height = getItemHeight();

        // グリッドに配置
        params.columnSpec = GridLayout.spec(index % getColumnSize());
        // Index 4 in 3 columns lands in column 1, row 1.
        params.rowSpec = GridLayout.spec(index / getColumnSize());
        // 中央に配置
        params.setGravity(Gravity.CENTER);
        // マージンを設定
        if (index % getColumnSize() == 0) {
            // Only the first column gets a left margin, and every cell gets right and bottom
            // margins, which matches the column + 1 margins in the width. The top margin is 0
            // throughout.
            params.setMargins(margin, 0, margin, margin);
        } else {
            params.setMargins(0, 0, margin, margin);
        }

        block.setLayoutParams(params);
    }
}
