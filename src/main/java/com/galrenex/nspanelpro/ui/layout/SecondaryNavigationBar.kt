/*
 * Title bar with a text title and a close button whose touch area is enlarged. The constructor
 * inflates the layout, looks up both views, and then applies styled attributes (title text, size,
 * colour, hit slop). After that it queues the touch-area expansion. setTitle and
 * setOnCloseClickListener let callers change the title and react to the close button after
 * construction.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.getCrowdinString
import com.veltaFen.R

class SecondaryNavigationBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val titleTextView: TextView
    private val closeButton: ImageView

    // 关闭按钮的触摸区域扩展（dp）
    private var closeHitSlop = UICoverUtils.pxToDpExt(50)

    /**
     * The layout must be inflated into this view before findViewById can locate the title and
     * close views.
     */
    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.secondary_navigation_bar, this, true)

        // 获取控件
        titleTextView = findViewById(R.id.tvTitle)
        closeButton = findViewById(R.id.rightBtn)

        // 解析自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SecondaryNavigationBar)
        // When the attribute yields null, the title keeps whatever text the inflated layout
        // already set.
        titleTextView.text =
            getCrowdinString(typedArray, context, R.styleable.SecondaryNavigationBar_SNB_titleText)
                ?: titleTextView.text
        // A size of 0 means the attribute was absent, so the layout's text size stays. The value
        // is already in pixels, hence COMPLEX_UNIT_PX.
        typedArray.getDimension(R.styleable.SecondaryNavigationBar_SNB_titleTextSize, 0f)
            .takeIf { it != 0f }?.let {
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it)
            }
        titleTextView.setTextColor(
            typedArray.getColor(
                R.styleable.SecondaryNavigationBar_SNB_titleTextColor, Color.WHITE
            )
        )
        // The attribute value in pixels replaces the default slop only when it is present.
        closeHitSlop = typedArray.getDimensionPixelSize(
            R.styleable.SecondaryNavigationBar_SNB_closeButtonHitSlop, closeHitSlop
        )
        typedArray.recycle()

        // 设置触摸区域扩展（确保点击响应）
        setCloseButtonHitSlop()

        // 可访问性：让“关闭”按钮可读
        closeButton.contentDescription = context.getString(R.string.CLOSE)
    }

    private fun setCloseButtonHitSlop() {
        // This is deferred with post because the button has no bounds until layout runs, and an
        // earlier getHitRect would produce an empty rectangle.
        post {
            val hitRect = Rect()
            closeButton.getHitRect(hitRect)
            // A negative inset grows the rectangle on every side; for example, (10,10,60,60) with
            // slop 50 becomes (-40,-40,110,110).
            hitRect.inset(-closeHitSlop, -closeHitSlop)
            touchDelegate = TouchDelegate(hitRect, closeButton)
            closeButton.isClickable = true
        }
    }

    fun setTitle(text: String) {
        titleTextView.text = text
    }

    fun setOnCloseClickListener(listener: View.OnClickListener) {
        closeButton.setOnClickListener(listener)
    }
}
