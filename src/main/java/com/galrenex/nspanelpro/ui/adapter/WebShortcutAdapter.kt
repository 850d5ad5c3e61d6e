/*
 * Shows WebShortcutInfo items as clickable cards in a RecyclerView. ListAdapter diffs each
 * submitted list with WebShortcutDiffCallback, matching rows by id and checking content with
 * equality. onBindViewHolder passes the item, the adapter's click callback and its two visibility
 * flags to WebShortcutCardHolder.bind. bind sets the texts, toggles the right-side views, picks an
 * icon source by type and loads it through Glide. The flags are set once at construction, so every
 * row shows or hides the right-side views the same way.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.galrenex.common.repository.web_shortcut.WebShortcutInfo
import com.galrenex.common.repository.web_shortcut.WebShortcutType
import com.veltaFen.R

class WebShortcutAdapter(
    private val context: Context,
    private val onItemClick: (WebShortcutInfo) -> Unit, // 点击回调，接收选中的 WebShortcutInfo
    private val showRightIcon: Boolean = false, // 是否显示右侧图标
    private val showRightText: Boolean = false // 是否显示右侧文字
) : ListAdapter<WebShortcutInfo, WebShortcutAdapter.WebShortcutCardHolder>(WebShortcutDiffCallback()) {

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WebShortcutCardHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_web_shortcut, parent, false)
        return WebShortcutCardHolder(view)
    }

    /**
     * 绑定数据
     */
    override fun onBindViewHolder(holder: WebShortcutCardHolder, position: Int) {
        // Reads from the list last given to submitList, so position refers to that list.
        val item = getItem(position)
        holder.bind(item, onItemClick, showRightIcon, showRightText)
    }

    // ========== DiffUtil 优化：高效更新列表 ==========
    class WebShortcutDiffCallback : DiffUtil.ItemCallback<WebShortcutInfo>() {
        // 判断是否是同一项（用id判断）
        override fun areItemsTheSame(
            oldItem: WebShortcutInfo,
            newItem: WebShortcutInfo
        ): Boolean {
            // Matching ids let DiffUtil treat an edited shortcut as the same row, updating it in
            // place instead of removing and inserting it.
            return oldItem.id == newItem.id
        }

        // 判断是否是同一内容（内容变化才刷新）
        override fun areContentsTheSame(
            oldItem: WebShortcutInfo,
            newItem: WebShortcutInfo
        ): Boolean {
            // Only asked for pairs whose ids matched; a false result makes that row rebind.
            return oldItem == newItem
        }
    }

    // ========== ViewHolder：复用列表项 ==========
    class WebShortcutCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val TAG = "WebShortcutCardHolder"
        /**
         * Views are looked up once per holder and reused on every rebind.
         */
        private val icon = itemView.findViewById<ImageView>(R.id.ivShortcutIcon)
        private val name = itemView.findViewById<TextView>(R.id.tvShortcutName)
        private val url = itemView.findViewById<TextView>(R.id.tvShortcutUrl)
        private val rightIcon = itemView.findViewById<ImageView>(R.id.ivCardRightIcon)
        private val rightText = itemView.findViewById<TextView>(R.id.tvCardRightText)

        // 绑定数据到视图
        fun bind(
            item: WebShortcutInfo,
            onItemClick: (WebShortcutInfo) -> Unit,
            showRightIcon: Boolean = false,
            showRightText: Boolean = false
        ) {
            Log.d(TAG, "当前绑定的WebShortcut： $item")
            // 1. 绑定名称和网址
            name.text = item.name
            url.text = item.url

            // Both visibilities are set on every bind so a recycled holder never keeps stale
            // state; GONE also frees the space.
            rightIcon.visibility = if (showRightIcon) View.VISIBLE else View.GONE
            rightText.visibility = if (showRightText) View.VISIBLE else View.GONE
            // 2. 设置图标（使用Glide加载图片）
            setCardIcon(item)

            // 3. 设置点击事件
            itemView.setOnClickListener {
                // The lambda captures the item bound now, and rebinding replaces the listener, so
                // a click reports the row's current item.
                onItemClick(item)
            }
        }

        // 根据类型加载卡片图标
        fun setCardIcon(item: WebShortcutInfo) {
            // HA and CAST map to bundled drawable ids, so only a CUSTOM item can reach the clear
            // branch.
            val imageSource = when (item.type) {
                WebShortcutType.HA -> R.drawable.ha
                WebShortcutType.CAST -> R.drawable.cast
                WebShortcutType.CUSTOM -> item.iconUrl
            }
            // For CUSTOM the source is item.iconUrl, which may be null; then no load is started
            // and the view is cleared so a recycled holder shows no previous item's image.
            imageSource?.let { source ->
                Glide.with(icon.context)
                    .load(source)
                    .transforms(
                        CircleCrop(),
                    )
                    .into(icon)
            } ?: run {
                Glide.with(icon.context).clear(icon)
                icon.setImageDrawable(null)
            }
        }
    }
}
