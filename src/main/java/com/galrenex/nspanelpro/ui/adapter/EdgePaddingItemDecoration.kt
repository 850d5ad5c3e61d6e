/*
 * Sets item spacing for a grid with spanCount columns, picking horizontal offsets from an item's
 * column. The first column gets no left gap, and the last column or the final item gets no right
 * gap. Every item gets the same top and bottom offset.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EdgePaddingItemDecoration(
    private val startMargin: Int = 0,
    private val endMargin: Int = 0,
    private val topMargin: Int = 0,
    private val bottomMargin: Int = 0,
    private val spanCount: Int = 2
) : RecyclerView.ItemDecoration() {
    private val TAG = "EdgePaddingItemDecorat"
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
// 获取适配器和项目总数
        val adapter = parent.adapter ?: return
        // The return above leaves outRect untouched when no adapter is attached.
        Log.d(TAG, "getItemOffsets: $startMargin $endMargin $topMargin $bottomMargin ${spanCount}")
// 处理每个位置的间距
        when {
// 最左侧元素
            position % spanCount == 0 -> {
                Log.d(TAG, "getItemOffsets: 最左 Item $position")
                // Left column: with spanCount 2, positions 0, 2 and 4 land here.
                outRect.left = 0    // 左边无间距
                outRect.right = endMargin
// 最右侧元素
            }
            (position + 1) % spanCount == 0 ||
                    position == adapter.itemCount - 1 -> {
                // Ends a row, or is the final item in a partly filled row. For example, with
                // spanCount 3 and 5 items, position 4 ends up here because 4 == itemCount-1.
                Log.d(TAG, "getItemOffsets: 最右 Item $position")
                outRect.right = 0    // 右边无间距
                outRect.left = startMargin
            }
// 中间元素
            else -> {
                Log.d(TAG, "getItemOffsets: 中间 Item $position")
                // A column between the two edges gets margins on both sides.
                outRect.left = startMargin
                outRect.right = endMargin
            }
        }
// 设置所有元素的上下边距
        outRect.top = topMargin
        outRect.bottom = bottomMargin
    }
}
