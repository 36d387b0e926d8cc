package jp.quavalor.appbox.telretor.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.net.AppboxClient
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.telretor.R
import jp.quavalor.appbox.telretor.sdk.AppboxTelretorUtils
import jp.quavalor.appbox.telretor.sdk.getBackGroundAlpha
import jp.quavalor.appbox.telretor.sdk.getBackgroundColor
import jp.quavalor.appbox.telretor.sdk.getLineColor
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.telretor.sdk.toBodyTextEntity
import jp.quavalor.appbox.telretor.sdk.toTitleTextEntity

/**
 * 固定ブロックの1オブジェクト（画像、アイコン、タイトル、本文）を表示するView
 */
open class AppboxStaticObjectView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /** 表示中の固定オブジェクト。applyStaticObject で設定される */
    lateinit var staticObject: AppboxPublishedLayoutStaticObject

    val rootLayout: ViewGroup by lazy { findViewById(R.id.appbox_static_object_view_root) }
    val imageCardView: CardView by lazy { findViewById(R.id.appbox_static_object_image_card_view) }
    val imageView: ImageView by lazy { findViewById(R.id.appbox_static_object_image_view) }
    val iconImageView: NetworkImageView by lazy { findViewById(R.id.appbox_static_object_icon_image_view) }
    val titleTextView: AppboxStaticObjectTextView by lazy { findViewById(R.id.appbox_static_object_title_text_tView) }
    val bodyTextView: AppboxStaticObjectTextView by lazy { findViewById(R.id.appbox_static_object_body_text_tView) }

    private val density: Float
        get() = resources.displayMetrics.density

    /**
     * 固定オブジェクトの内容をViewに反映する
     */
    open fun applyStaticObject(staticObject: AppboxPublishedLayoutStaticObject) {
        this.staticObject = staticObject
        LayoutInflater.from(context).inflate(R.layout.appbox_telretor_block_static_object_content, this, true)
        applyImageRate()
        setBlockShape()
        setBackground()
        setAlignment()
        setIconImage()
        loadImage()
    }

    /** 画像の縦横比。サーバーの値がない場合はリソースの値を使う */
    open fun applyImageRate() {
        if (staticObject.imageRate <= 0) {
            staticObject.imageRate =
                AppboxTelretorUtils.getDimensionFloatValue(resources, R.dimen.appbox_telretor_static_object_image_rate).toDouble()
        }
    }

    /** 余白、角丸、罫線、影 */
    open fun setBlockShape() {
        // margin and padding are given in dp, in the order top, right, bottom, left.
        staticObject.margin?.takeIf { it.size >= 4 }?.let { m ->
            (rootLayout.layoutParams as MarginLayoutParams).setMargins(
                dp(m[3]), dp(m[0]), dp(m[1]), dp(m[2])
            )
        }
        staticObject.padding?.takeIf { it.size >= 4 }?.let { p ->
            rootLayout.setPadding(dp(p[3]), dp(p[0]), dp(p[1]), dp(p[2]))
        }
        rootLayout.background = GradientDrawable().apply {
            cornerRadius = (staticObject.cornerRounder * density).toFloat()
            if (!staticObject.lineColor.isNullOrEmpty() && staticObject.lineWeight > 0) {
                setStroke((staticObject.lineWeight * density).toInt(), staticObject.getLineColor())
            }
        }
        rootLayout.elevation = staticObject.shadow * density
        imageCardView.radius = (staticObject.imageCornerRounder * density).toFloat()
    }

    /** 背景色と透明度 */
    open fun setBackground() {
        if (staticObject.backgroundColor.isNullOrEmpty()) return
        (rootLayout.background as? GradientDrawable)?.setColor(
            ColorUtils.setAlphaComponent(staticObject.getBackgroundColor(), staticObject.getBackGroundAlpha())
        )
    }

    /** タイトルと本文（文字色、太字、サイズ、揃え） */
    open fun setAlignment() {
        titleTextView.applyTextViewEntity(staticObject.toTitleTextEntity())
        bodyTextView.applyTextViewEntity(staticObject.toBodyTextEntity())
    }

    /** アイコン画像 */
    open fun setIconImage() {
        val iconUrl = staticObject.iconUrl
        if (iconUrl.isNullOrEmpty()) {
            iconImageView.visibility = View.GONE
        } else {
            iconImageView.visibility = View.VISIBLE
            iconImageView.setImageUrl(iconUrl)
        }
    }

    /** 画像を読み込む。画像がない場合は画像枠を表示しない */
    open fun loadImage() {
        val imageUrl = staticObject.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            imageCardView.visibility = View.GONE
            return
        }
        imageCardView.visibility = View.VISIBLE
        AppboxClient.downloadImage(context, imageUrl, object : AppboxAsyncCallback<Bitmap> {
            override fun onComplete(result: Bitmap) {
                AppboxCoreUtil.runOnUiThread { showImageResult(result) }
            }

            override fun onError(e: AppboxError?) {
                AppboxCoreUtil.runOnUiThread { showErrorImage() }
            }
        })
    }

    open fun showImageResult(bitmap: Bitmap) {
        imageView.layoutParams = calculateAspect(bitmap, imageView.layoutParams as MarginLayoutParams)
        imageView.setBackgroundColor(0)
        if (staticObject.imageRepeat) {
            // A repeated image is tiled over the frame instead of being scaled.
            imageView.setImageDrawable(null)
            imageView.background = BitmapDrawable(resources, bitmap).apply {
                setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            }
        } else {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageBitmap(bitmap)
        }
    }

    open fun showErrorImage() {
        imageView.layoutParams = calculateAspect(null, imageView.layoutParams as MarginLayoutParams)
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.appbox_telretor_image_bg))
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setImageResource(R.drawable.ic_noimage)
    }

    /**
     * 画像の高さを幅と縦横比（imageRate = 高さ / 幅）から求める。
     * imageRate がない場合は画像の縦横比を使う。
     */
    open fun calculateAspect(bitmap: Bitmap?, params: MarginLayoutParams): MarginLayoutParams {
        val width = (if (width > 0) width else resources.displayMetrics.widthPixels) -
            rootLayout.paddingLeft - rootLayout.paddingRight
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = when {
            staticObject.imageRate > 0 -> (width * staticObject.imageRate).toInt()
            bitmap != null && bitmap.width > 0 -> width * bitmap.height / bitmap.width
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return params
    }

    private fun dp(value: Int): Int = (value * density).toInt()
}
