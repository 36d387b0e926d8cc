/*
 * Subclass of the static object view that takes its image ratio from a dimension resource and
 * draws its own error state. The error state uses a centred error drawable on a resource
 * background colour, with the size recalculated without a bitmap. All the other overrides only
 * delegate to the superclass.
 */
package jp.quavalor.ibox.sample.ui.appbox.telretor.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import jp.co.ma_go.R
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectView

class CustomAppboxStaticObjectView: AppboxStaticObjectView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The defStyle argument is ignored, and 0 is always passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, 0)

    override fun applyImageRate() {
        // The dimension is read as a float through AppboxTelretorUtils and widened to Double,
        // because imageRate holds a Double.
        staticObject.imageRate = AppboxTelretorUtils.getDimensionFloatValue(resources, R.dimen.appbox_telretor_static_object_image_rate).toDouble()
    }

    override fun showErrorImage() {
        // Passing null as the bitmap lets the superclass work out the size without an image. The
        // cast requires the view's layout params to be MarginLayoutParams, or a ClassCastException
        // is thrown.
        imageView.layoutParams = calculateAspect(
            null,
            imageView.layoutParams as ViewGroup.MarginLayoutParams
        )
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.appbox_telretor_image_bg))
        // With CENTER_INSIDE, the error drawable is never enlarged past its own size, and it is
        // scaled down to fit the view.
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setImageResource(R.drawable.appbox_telretor_image_error)
    }

    override fun calculateAspect(bitmap: Bitmap?, params: ViewGroup.MarginLayoutParams): ViewGroup.MarginLayoutParams {
        return super.calculateAspect(bitmap, params)
    }

    override fun loadImage() {
        super.loadImage()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun setAlignment() {
        super.setAlignment()
    }

    override fun setBackground() {
        super.setBackground()
    }

    override fun setBlockShape() {
        super.setBlockShape()
    }

    override fun setIconImage() {
        super.setIconImage()
    }

    override fun showImageResult(bitmap: Bitmap) {
        super.showImageResult(bitmap)
    }

}
