/*
 * Card view that inflates a title, icon and badge layout into itself, applies XML attributes for
 * title, text size, icon and corner radius, and clips all its content, children included, to a
 * rounded rectangle. Setters change the inflated children directly after construction; setRadius
 * also requests a redraw so the new clip takes effect.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.galrenex.nspanelpro.utils.DensityUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class TopLayerCard(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private lateinit var cardTitle: TextView;
    private lateinit var cardIcon: ImageView;

    private lateinit var badge: View

    internal var radius = 0f;

    init {
        // Clears the skip-drawing flag that FrameLayout sets on itself by default.
        setWillNotDraw(false)

        // Any exception during inflation or attribute reading is only logged, so the card is still
        // created; lateinit fields not yet assigned stay uninitialized, and setters that touch
        // them would then throw.
        try {
            LayoutInflater.from(context)
                .inflate(R.layout.notification_panel_item, this, true);
            cardTitle = findViewById(R.id.cardTitle);
            cardIcon = findViewById(R.id.cardIcon);
            badge = findViewById(R.id.badge);

            val typedArray =
              context.theme.obtainStyledAttributes(attrs, R.styleable.ToyLayerCard, 0, 0);
            typedArray.run {
                try {
                    setTitle(
                        getCrowdinString(
                          typedArray, context, R.styleable.ToyLayerCard_toyLayerCardTitle
                        )
                    )
                    // The default is 28sp converted to pixels, and both the default and the
                    // attribute value are applied as raw pixels.
                    cardTitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimension(
                            R.styleable.ToyLayerCard_toyLayerCardTitleTextSize,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28f, resources.displayMetrics)
                        )
                    )
                    // A missing icon attribute yields -1, which becomes null, so setIconRes leaves
                    // the layout's own image in place.
                    val res = getResourceId(R.styleable.ToyLayerCard_toyLayerCardIconRes, -1);
                    setIconRes(if (res == -1) null else res);
                    // Each side falls back to 68dp in pixels when its attribute is absent.
                    setIconSize(
                        getDimensionPixelSize(
                            R.styleable.ToyLayerCard_toyLayerCardIconWidth, DensityUtils.dpToPx(context, 68f)
                        ),
                        getDimensionPixelSize(
                            R.styleable.ToyLayerCard_toyLayerCardIconHeight, DensityUtils.dpToPx(context, 68f)
                        )
                    );
                    // Read as a plain float, so the attribute value is used directly as a pixel
                    // radius; the default 0 keeps square corners.
                    radius = getFloat(R.styleable.ToyLayerCard_toyLayerCardRadius, radius);
                } finally {
                    recycle()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "渲染报错", e);
        }
    }

    // 使用 dispatchDraw 来确保子 View 也被裁切
    override fun dispatchDraw(canvas: Canvas) {
        // 1. 创建圆角路径
        val path = Path()
        // Rebuilt from the current size on every draw, so resizing needs no extra bookkeeping.
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW)

        val saveCount =
          canvas.save() // 保存画布状态（重要）

        canvas.clipPath(path) // 【核心】裁剪画布，后续所有绘制（包括子 View）都会遵循这个路径

        try {
            // 2. 调用父类的 dispatchDraw，真正绘制子 View
            super.dispatchDraw(canvas)
        } finally {
            // 3. 恢复画布状态
            canvas.restoreToCount(saveCount)
        }
    }

    fun setTitle(text: String?) {
        cardTitle.text = text;
    }

    fun setTitleTextSize(textSize: Float) {
        // TextView.textSize takes sp units; the attribute size read in init is applied in pixels
        // directly instead.
        cardTitle.textSize = textSize;
    }

    fun setIconRes(resId: Int?) {
        if (resId != null) {
            cardIcon.setImageResource(resId);
        }
    }

    fun setIconSize(width: Int, height: Int) {
        // Replaces the icon's layout params with new FrameLayout params, discarding any gravity or
        // margins set in the layout.
        cardIcon.layoutParams = LayoutParams(width, height);
    }

    fun setRadius(newRadius: Float) {
        this.radius = newRadius;
        invalidate() // 请求重绘
    }

    fun showBadge() {
        badge.visibility = View.VISIBLE;
    }

    fun hideBadge() {
        // Unlike INVISIBLE, GONE frees the badge's space in the layout.
        badge.visibility = View.GONE;
    }

    companion object {
        private const val TAG = "TopLayerCard";
    }
}
