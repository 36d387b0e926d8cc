package jp.quavalor.appbox.telretor.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.ColorUtils
import jp.quavalor.appbox.telretor.sdk.Entity
import jp.quavalor.appbox.telretor.sdk.TextAlign

/**
 * 固定オブジェクト、カルーセルのテキストを表示するTextView
 */
open class AppboxStaticObjectTextView : AppCompatTextView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * テキスト情報を反映する。null の場合は非表示にする。
     */
    internal open fun applyTextViewEntity(entity: Entity?) {
        if (entity == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        text = entity.text
        setTextColor(ColorUtils.setAlphaComponent(entity.color, entity.alpha))
        setTypeface(typeface, if (entity.isBold) Typeface.BOLD else Typeface.NORMAL)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, entity.textSizeDp.toFloat())
        gravity = when (entity.textAlign) {
            TextAlign.LEFT -> Gravity.START
            TextAlign.CENTER -> Gravity.CENTER_HORIZONTAL
            TextAlign.RIGHT -> Gravity.END
        }
        entity.backgroundColor?.let {
            setBackgroundColor(ColorUtils.setAlphaComponent(it, entity.backgroundAlpha ?: 255))
        }
    }
}
