/*
 * Shows installed-app entries as cards in a RecyclerView. setData replaces the adapter's own copy
 * of the list and redraws every row. Each row shows the app name, a blank second line and the icon
 * that PackageManager returns for the entry's package name. Tapping a row passes the entry at that
 * position to onAppClick. Each view holder sets card, text and icon sizes once, when it is
 * created, so later binds change only the content and never the sizing.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.content.pm.PackageManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.toplayer.app_list.AppInfo
import com.veltaFen.R

class AppListAdapter(
    private val packageManager: PackageManager,
    private val onAppClick: (AppInfo) -> Unit
) : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {
    /**
     * Elements are copied in by setData, so changes to the caller's list reach the adapter only
     * when setData is called again.
     */
    private val appList = mutableListOf<AppInfo>()
    fun setData(list: List<AppInfo>) {
        appList.clear()
        appList.addAll(list)
        // No diff of old and new items is computed, so every row is redrawn. Without this call,
        // getItemCount and the rows already bound would disagree.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_browser_simple, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        holder.bind(appList[position])
    }

    override fun getItemCount(): Int = appList.size

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardContainer: ConstraintLayout =
            itemView.findViewById(R.id.cardContainer)
        private val titleText: TextView = itemView.findViewById(R.id.titleText)
        private val urlText: TextView = itemView.findViewById(R.id.urlText)
        private val urlIcon = itemView.findViewById<ImageView>(R.id.urlIcon)

        /**
         * Only the first map defines titleTextSize, urlTextSize and urlIcon. The other two give
         * only cardContainerSize, with widths of 218 and 246 instead of 158, all at a height of
         * 163 or 158.
         */
        private val StyleAdapter = UIAdapterMap(
            mapOf(
                "cardContainerSize" to VersionViewStyle.LayoutSizeStyle(158f, 158f),
                "titleTextSize" to 16f,
                "urlTextSize" to 14f,
                "urlIcon" to listOf(40, 40),
            ),
            mapOf(
                "cardContainerSize" to VersionViewStyle.LayoutSizeStyle(218f, 163f)
            ),
            mapOf(
                "cardContainerSize" to VersionViewStyle.LayoutSizeStyle(246f, 163f)
            )
        )

        /**
         * 注册监听事件
         */
        init {
            // 注册主选项点击事件
            itemView.setOnClickListener {
                // bindingAdapterPosition can be NO_POSITION (-1) while a row is being removed, and
                // then the click is ignored.
                val position = bindingAdapterPosition
                // appList is read at click time, so after setData the click reports whichever
                // entry now sits at that position.
                if (position != RecyclerView.NO_POSITION) onAppClick(appList[position])
            }

            // 应用样式适配器
            applyVersionStyles()
        }

        /**
         * 加载样式适配器
         */
        private fun applyVersionStyles() {
            // 获取所有需要的值
            val titleTextSize: Float? = VersionUtils.getAdapterKey(StyleAdapter, "titleTextSize")
            // Holds width then height. For example, listOf(40, 40) becomes IconStyle(40f, 40f)
            // below.
            val urlIconSize: List<Number>? = VersionUtils.getAdapterKey(StyleAdapter, "urlIcon")
            val urlTextSize: Float? = VersionUtils.getAdapterKey(StyleAdapter, "urlTextSize")
            val cardContainerSize: VersionViewStyle.LayoutSizeStyle? =
                VersionUtils.getAdapterKey(StyleAdapter, "cardContainerSize")

            // 应用所有样式
            cardContainerSize?.let { ViewStyleApplier.applyLayoutSizeStyle(cardContainer, it) }
            // Each let block runs only when its lookup returned non-null, so a missing key leaves
            // that view at the size set by the layout.
            titleTextSize?.let { ViewStyleApplier.applyTextStyle(titleText, VersionViewStyle.TextStyle(it)) }
            urlIconSize?.let { ViewStyleApplier.applyIconStyle(urlIcon, VersionViewStyle.IconStyle(it[0].toFloat(), it[1].toFloat())) }
            urlTextSize?.let { ViewStyleApplier.applyTextStyle(urlText, VersionViewStyle.TextStyle(it)) }
        }

        fun bind(appInfo: AppInfo) {
            titleText.text = appInfo.name
            // Set to empty on every bind, so the second line always stays blank for app entries.
            urlText.text = ""
            Log.d("TAG", "bing > appInfo: ${appInfo}")

            // If the package cannot be found, PackageManager throws NameNotFoundException. The
            // catch logs it, and the row still shows the app name.
            try {
                val icon = packageManager.getApplicationIcon(appInfo.packageName)
                urlIcon.setImageDrawable(icon)
            } catch (e: Exception) {
                Log.e("AppListAdapter", "加载应用图标失败: ${appInfo.packageName}", e)
            }
        }
    }
}
