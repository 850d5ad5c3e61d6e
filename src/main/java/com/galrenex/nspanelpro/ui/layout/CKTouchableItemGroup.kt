/*
 * Stacks CKTouchableItem rows vertically and draws them as one rounded block with divider lines.
 * Every added child is type-checked. After each layout pass, the group compares a hash of its
 * visible rows with the stored one. When the hash differs, it reshapes corners so that only the
 * first visible row is rounded on top and only the last one on the bottom. Dividers are painted
 * after the children in dispatchDraw, and rows that are not VISIBLE are skipped for both corners
 * and dividers.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

class CKTouchableItemGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read with getDimensionPixelSize and passed unchanged to the rows' corner setters.
     */
    private var radius = 12f
    private var showDividerLine = true
    /**
     * Inset in pixels, applied at both ends of every divider.
     */
    private var dividerLinePaddingHorizontal = 28f
    private var dividerLinePaint: Paint

    /**
     * 0 differs from the hash of an empty list, which is 1, so even a group with no visible rows
     * runs updateChildrenStyle on its first layout.
     */
    private var lastVisibleChildrenHash = 0

    init {
        // 关键：允许调用 onDraw
        setWillNotDraw(false)

        val ta = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CKTouchableItemGroup,
            0,
            0
        )
        try {
            radius = ta.getDimensionPixelSize(
                R.styleable.CKTouchableItemGroup_groupCornerRadius,
                12
            ).toFloat()
            showDividerLine = ta.getBoolean(
                R.styleable.CKTouchableItemGroup_groupShowDividerLine,
                true
            )
            dividerLinePaddingHorizontal = ta.getDimensionPixelSize(
                R.styleable.CKTouchableItemGroup_groupDividerLinePaddingHorizontal,
                28
            ).toFloat()

            val dividerColor = ta.getColor(
                R.styleable.CKTouchableItemGroup_groupDividerLineColor,
                Color.parseColor("#16B6B6B6")
            )
            dividerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = dividerColor
                // The 1 dp stroke is centred on each divider's y position.
                strokeWidth = UICoverUtils.dpToPxExt(1).toFloat()
            }
        } finally {
            ta.recycle()
        }

        // 默认方向设置为垂直
        orientation = VERTICAL
        // 设置左对齐
        gravity = Gravity.START
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Runs for children added both from XML and in code.
        checkChild(child)
    }

    override fun onLayout(
        changed: Boolean, l: Int, t: Int, r: Int, b: Int
    ) {
        super.onLayout(changed, l, t, r, b)
        // List hashCode combines the rows' hashes in order. Hiding, showing, adding or reordering
        // rows normally changes it, while a layout pass with the same visible rows skips
        // restyling.
        val currentVisibleHash = getVisibleChildren().hashCode()

        if (currentVisibleHash != lastVisibleChildrenHash) {
            lastVisibleChildrenHash = currentVisibleHash
            updateChildrenStyle()
        }
    }

    // 获取所有可见的子项
    private fun getVisibleChildren(): List<CKTouchableItem> {
        val visibleChildren = mutableListOf<CKTouchableItem>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == VISIBLE) {
                // This cast relies on checkChild rejecting every other view type.
                visibleChildren.add(child as CKTouchableItem)
            }
        }
        return visibleChildren
    }

    private fun updateChildrenStyle() {
        val visibleItems = getVisibleChildren()
        if (visibleItems.size == 0) return

        if (visibleItems.size == 1) {
            Log.d(TAG, "计算子元素 0 的样式")
            visibleItems[0].setCornerRadius(radius)
        } else {
            // With three visible rows, row 0 gets the top corners, row 2 gets the bottom corners
            // and row 1 gets square corners.
            for(i in visibleItems.indices) {
                Log.d(TAG, "计算子元素 $i 的样式")
                val childItem = visibleItems[i]
                when (i) {
                    0 -> childItem.setCornerRadiiDp(
                        topLeft = radius,
                        topRight = radius,
                        bottomRight = 0f,
                        bottomLeft = 0f
                    )
                    visibleItems.size - 1 -> childItem.setCornerRadiiDp(
                        topLeft = 0f,       // 无顶部圆角
                        topRight = 0f,      // 无顶部圆角
                        bottomRight = radius, // 底部右侧圆角
                        bottomLeft = radius   // 底部左侧圆角
                    )
                    else -> childItem.setCornerRadius(0f)
                }
            }
        }
    }

    // 只允许添加 CKTouchableItem 子项
    private fun checkChild(child: View) {
        if (child !is CKTouchableItem) {
            throw IllegalArgumentException("Only CKTouchableItem is allowed!")
        }
    }


    /**
     * 分层绘制逻辑：
     * 1. 先绘制所有子视图
     * 2. 再绘制分割线
     */
    override fun dispatchDraw(canvas: Canvas) {
        // 1. 绘制所有子视图
        super.dispatchDraw(canvas)

        // 2. 绘制分割线（在子View之上）
        if (showDividerLine) {
            val visibleItems = getVisibleChildren()
            if (visibleItems.size < 2) return  // 至少需要2个可见项才需要分割线

            val visibleCount = visibleItems.size
            // There is one line at the bottom of each visible row except the last. With a width of
            // 600 and an inset of 28, each line runs from x 28 to 572 at the row's bottom minus
            // 0.5.
            for (i in 0 until visibleCount - 1) {
                val item = visibleItems[i]
                val startX = dividerLinePaddingHorizontal
                val endX = width - dividerLinePaddingHorizontal
                val yPos = item.bottom - .5f
                Log.d(TAG, "绘制分割线 $startX $endX $yPos")
                canvas.drawLine(startX, yPos, endX, yPos, dividerLinePaint)
            }
        }
    }

    companion object {
        private const val TAG = "CKTouchableItemGroup"
    }
}
