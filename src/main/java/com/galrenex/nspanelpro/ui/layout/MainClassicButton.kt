/*
 * Builds a grid-style button from an inflated layout that holds a title and an icon, configured
 * from XML attributes and adjustable at runtime. The constructor inflates the layout and finds
 * both views. It then applies the title, text size, icon, icon size, corner radius and layout
 * direction from attributes. dispatchDraw clips the children to a rounded rectangle of the current
 * radius, and setRadius invalidates so the clip is redrawn. setLayoutDirection switches between
 * icon-above-text and icon-beside-text arrangements.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class MainClassicButton(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    companion object {
        private const val TAG = "MainClassicButton"
    }

    /**
     * Maps the integer layout-direction attribute; fromValue returns VERTICAL for any value not
     * listed.
     */
    enum class LayoutDirection(val value: Int) {
        HORIZONTAL(0),
        VERTICAL(1);

        companion object {
            fun fromValue(value: Int): LayoutDirection {
                return LayoutDirection.entries.find { it.value == value } ?: VERTICAL
            }
        }
    }

    private lateinit var buttonText: TextView
    private lateinit var buttonIcon: ImageView
    private var radius: Float = 0f
    var direction = LayoutDirection.VERTICAL

    /**
     * Any exception while inflating or reading attributes is logged and swallowed, so construction
     * still finishes.
     */
    init {
        try {
            val inflater = LayoutInflater.from(context)
            // With attachToRoot true, the layout's views are added to this LinearLayout. This must
            // happen before findViewById and every setter below, all of which touch buttonText or
            // buttonIcon.
            inflater.inflate(R.layout.main_classic_button, this, true)
            buttonText = findViewById(R.id.buttonText)
            buttonIcon = findViewById(R.id.buttonIcon)
            setPadding(8, 8, 8, 8)
            setBackgroundResource(R.drawable.bg_main_classic_grid)
            context.theme.obtainStyledAttributes(attrs, R.styleable.MainClassicButton, 0, 0).apply {
                try {
                    setTitle(getCrowdinString(this, context, R.styleable.MainClassicButton_mainClassicButtonTitle))
                    // The attribute size is read in pixels and defaults to 24sp converted with the
                    // display metrics. It is applied as pixels so it is not scaled a second time.
                    buttonText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimension(
                            R.styleable.MainClassicButton_mainClassicButtonTitleTextSize,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, context.resources.displayMetrics)
                        )
                    )
                    // -1 marks a missing icon attribute. It becomes null, so setIconRes keeps
                    // whatever icon the inflated layout defines.
                    getResourceId(
                        R.styleable.MainClassicButton_mainClassicButtonIconRes,
                        -1
                    ).let { id ->
                        val iconRes = if (id == -1) null else id
                        setIconRes(iconRes)
                    }
                    setIconSize(
                        getDimensionPixelSize(
                            R.styleable.MainClassicButton_mainClassicButtonIconWidth,
                            UICoverUtils.dpToIntPx(70f)
                        ),
                        getDimensionPixelSize(
                            R.styleable.MainClassicButton_mainClassicButtonIconHeight,
                            UICoverUtils.dpToIntPx(70f)
                        )
                    )
                    // Read as a plain float with no unit conversion; the default 0 gives a square
                    // clip.
                    radius = getFloat(R.styleable.MainClassicButton_mainClassicButtonRadius, radius)
                    setLayoutDirection(
                        LayoutDirection.fromValue(
                            getInt(
                                R.styleable.MainClassicButton_mainClassicButtonLayoutDirection,
                                LayoutDirection.VERTICAL.value
                            )
                        )
                    )
                } finally {
                    recycle()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "渲染报错", e)
        }
    }


    /**
     * Only children are clipped, because the background drawable is drawn before dispatchDraw and
     * lies outside this clip. The finally block restores the canvas even when a child throws.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        val rect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)

        val saveCount = canvas.save()
        canvas.clipPath(path)
        try {
            super.dispatchDraw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * This touches buttonText, so it must run only after inflation. The 12dp gap is applied as
     * text padding on the side facing the icon: top when stacked vertically, left when side by
     * side.
     */
    fun setLayoutDirection(newDirection: LayoutDirection) {
        val margin = UICoverUtils.dpToIntPx(12f)
        this.direction = newDirection
        when (newDirection) {
            LayoutDirection.VERTICAL -> {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                buttonText.setPadding(0, margin, 0, 0)
            }

            LayoutDirection.HORIZONTAL -> {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                buttonText.setPadding(margin, 0, 0, 0)
            }
        }
    }

    fun setTitle(text: String?) {
        buttonText.text = text
    }

    /**
     * TextView.setTextSize(Float) treats the value as sp, unlike the pixel size set from
     * attributes.
     */
    fun setTitleTextSize(textSize: Float) {
        buttonText.textSize = textSize
    }

    fun setIconRes(@DrawableRes resId: Int?) {
        // A null id leaves the current image unchanged.
        if (resId == null) return
        buttonIcon.setImageResource(resId)
    }

    fun setIconSize(width: Int, height: Int) {
        // The new LinearLayout params hold only width and height and replace any params the icon
        // had before.
        buttonIcon.layoutParams = LayoutParams(width, height)
    }

    fun setRadius(newRadius: Float) {
        // invalidate triggers a redraw, so dispatchDraw clips with the new radius.
        radius = newRadius
        invalidate()
    }
}
