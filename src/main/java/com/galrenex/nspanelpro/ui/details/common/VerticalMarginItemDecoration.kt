/*
 * Adds vertical spacing around RecyclerView items by setting only the top and bottom offsets in
 * getItemOffsets, based on each item's adapter position and the adapter's item count.
 */
package com.galrenex.nspanelpro.ui.details.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 简单的垂直间距装饰：RecyclerView 中相邻条目之间保留间距。
 *
 * 设计：
 * 1) 针对每个 item 默认给上下各 margin/2；
 * 2) includeFirstLast 为 true 时，首项顶部与末项底部使用完整 margin；为 false 时首项顶部为 0。
 */
class VerticalMarginItemDecoration(
    private val verticalMargin: Int,
    private val includeFirstLast: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        // Views without an adapter position get no offsets here.
        if (pos == RecyclerView.NO_POSITION) return

        // A missing or empty adapter also leaves outRect untouched.
        val count = parent.adapter?.itemCount ?: return
        if (count == 0) return

        // Integer division: a margin of 15 gives 7, so two neighbouring items are 14 apart rather
        // than 15.
        val half = verticalMargin / 2
        if (includeFirstLast) {
            // With a single item, position 0 matches this branch and gets a full top and a half
            // bottom.
            if (pos == 0) {
                outRect.top = verticalMargin
                outRect.bottom = half
            } else if (pos == count - 1) {
                outRect.top = half
                outRect.bottom = verticalMargin
            } else {
                outRect.top = half
                outRect.bottom = half
            }
        } else {
            // Only the first item's top is set; the last item falls to the else branch and gets a
            // half-margin bottom.
            if (pos == 0) {
                outRect.top = 0
            } else {
                outRect.top = half
                outRect.bottom = half
            }
        }
    }
}
