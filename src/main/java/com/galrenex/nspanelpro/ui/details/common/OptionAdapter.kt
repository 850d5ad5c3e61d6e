/*
 * Shows ConfigItem entries as rounded CKTouchableItem rows built in code, marks the selected one
 * with a right-side tick, and reports taps through onItemClick. The adapter keeps the caller's
 * list reference, so the caller flips isSelected on those items and then notifies the adapter.
 */
package com.galrenex.nspanelpro.ui.details.common

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.veltaFen.R

class OptionAdapter(
    private val items: List<ConfigItem>,
    private val onItemClick: (ConfigItem) -> Unit
) : RecyclerView.Adapter<OptionAdapter.ViewHolder>() {

    class ViewHolder(val itemView: CKTouchableItem) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val touchableItem = CKTouchableItem(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setCornerRadius(12f) // 设置圆角
            setTitleColor(ContextCompat.getColor(this.context, R.color.white))
            setSubTitleVisible(false)
            setRightArrowVisible(false)
            setLeftIconVisible(false)
        }
        return ViewHolder(touchableItem)
    }

    /**
     * Both branches set every visual state on each bind, because a recycled row still carries the
     * icon and tick visibility of the item it showed before. The click listener is replaced so
     * that it captures this position's item.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        with(holder.itemView) {
            // 设置标题文字
            setTitle(item.text)

            // 处理左侧图标
            if (item.imageResId != null) {
                setLeftIcon(item.imageResId)
                setLeftIconVisible(true)
            } else {
                setLeftIconVisible(false)
            }

            // 设置右侧图标（选中标记）
            setRightIcon(R.drawable.common_tick)
            // 根据选中状态控制右侧图标的可见性
            if (item.isSelected) {
                setRightIconVisible(true)
            } else {
                setRightIconVisible(false)
            }

            // 设置点击事件
            setOnClickListener { onItemClick(item) }
        }
    }

    override fun getItemCount() = items.size
}
