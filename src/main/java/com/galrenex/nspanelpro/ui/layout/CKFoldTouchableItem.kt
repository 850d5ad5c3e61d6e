/*
 * Shows a collapsible group card: a parent row from the layout plus one row created for each child
 * item, on a background with 12 dp rounded corners. Clicking the parent only calls onParentClick;
 * the card never changes its own state, so the caller must call bind again with the new expanded
 * value. Each bind rebuilds every child row, even while the group is collapsed.
 */
package com.galrenex.nspanelpro.ui.layout

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.veltaFen.R

class CKFoldTouchableItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val parentItem: CKTouchableItem
    private val childContainer: LinearLayout
    var onParentClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ck_fold_touchable_item, this, true)
        parentItem = findViewById(R.id.parentItem)
        childContainer = findViewById(R.id.childContainer)
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.touchItemBg))
            val corner = 12 * context.resources.displayMetrics.density
            cornerRadii = floatArrayOf(corner, corner, corner, corner, corner, corner, corner, corner)
        }
        parentItem.setOnClickListener {
            onParentClick?.invoke()
        }
    }

    /**
     * 绑定数据与UI
     * @param children 子项数据集合
     * @param expanded 视图统一实现，透传状态
     * @param childBinder 绑定children与View
     */
    fun <T> bind(
        children: List<T>,
        expanded: Boolean,
        parentBinder: ParentBinder,
        childBinder: ChildBinder<T>,
        onChildClick: ((T, Int) -> Unit)? = null
    ) {
        // The arrow is turned 180 degrees when expanded.
        parentItem.setRightIconRotation(if (expanded) 180f else 0f)
        parentBinder.bind(parentItem, expanded)
        childContainer.visibility = if (expanded) View.VISIBLE else View.GONE
        // When children are shown below, the parent keeps only its top corners so it joins the
        // list; otherwise it is fully rounded.
        if (expanded && children.isNotEmpty()) {
            parentItem.setCornerRadiiDp(12f, 12f, 0f, 0f)
        } else parentItem.setCornerRadius(12f)
        bindChildren(children, childBinder, onChildClick)
    }

    private fun <T> bindChildren(
        children: List<T>,
        childBinder: ChildBinder<T>,
        onChildClick: ((T, Int) -> Unit)?
    ) {
        // Old rows are removed first, so calling bind again cannot leave duplicates.
        childContainer.removeAllViews()
        children.forEachIndexed { idx, child ->
            val childView = CKTouchableItem(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                setLeftIconVisible(false)
                setRightArrowVisible(false)

                // Set different corner radius for the last child
                if (idx == children.size - 1) {
                    setCornerRadiiDp(0f, 0f, 12f, 12f)
                } else {
                    setCornerRadius(0f)
                }
                setOnClickListener {
                    onChildClick?.invoke(child, idx)
                }
            }
            // The binder runs after the corners and click handler are set, so it can still
            // override them.
            childBinder.bind(childView, child, idx)
            childContainer.addView(childView)
        }
    }
}
