package com.galrenex.nspanelpro.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** Widens the view's hit area by [horizontalDp] left and right and [verticalDp] top and bottom. */
fun View.expandTouchArea(horizontalDp: Int, verticalDp: Int) {
    // Without a parent view there is nothing to hold the delegate, so the call does nothing.
    val parentView = parent as? View ?: return
    val h = UICoverUtils.dpToPxExt(horizontalDp)
    val v = UICoverUtils.dpToPxExt(verticalDp)
    // Posted so the hit rect is read after the parent's pending layout pass. Before layout the
    // rect can still be empty.
    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        rect.left -= h
        rect.right += h
        rect.top -= v
        rect.bottom += v
        // A parent holds only one delegate, so widening a second child of the same parent replaces
        // this one.
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

/** Puts [spaceDp] of space between the list's items. */
fun RecyclerView.addSpacing(spaceDp: Int) {
    // Each side gets half the gap, so neighbours add up to spaceDp while the list edges get only
    // half. For example, 10dp gives 5dp per side, and an odd pixel count loses one pixel.
    val half = UICoverUtils.dpToPxExt(spaceDp) / 2
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(half, half, half, half)
        }
    })
}

/** Sets the drawable and mirrors it in a right-to-left layout. */
fun ImageView.setRtlDrawable(resId: Int) {
    setImageResource(resId)
    setRtlScaleX(this)
}

fun setRtlScaleX(view: View) {
    view.scaleX = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1f else 1f
}
