/*
 * Feeds a RecyclerView from a private list of CardData, where each card shows an optional icon and
 * three value columns named left, center and right. submitList replaces the whole list and redraws
 * every row, while updateCardValue swaps one column of one card and redraws only that row.
 * cardList should only change through these two methods, so that a notify call follows every
 * change. The UIAdapterMap passed in goes to every holder, which reapplies its styles on each bind
 * before filling in the icon and the three columns.
 */
package com.galrenex.nspanelpro.ui.details.electricity

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.layout.DataItemView
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R

/**
 * 卡片适配器类
 * 
 * 用于管理卡片列表的显示和更新
 * 
 * @property styleAdapter 样式适配器，用于版本样式适配
 */
class CardAdapter(private val styleAdapter: UIAdapterMap) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
    /**
     * 卡片列表
     * 存储所有要显示的卡片数据
     */
    private val cardList = mutableListOf<CardData>()

    /**
     * 创建ViewHolder
     * 
     * @param parent 父View组
     * @param viewType 视图类型
     * @return 创建的ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is still
        // passed so the card's layout params are resolved against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.detail_electricity_item_card, parent, false)
        // Every holder gets the same style map, so all cards are styled from one table.
        return CardViewHolder(view, styleAdapter)
    }

    /**
     * 绑定数据到ViewHolder
     * 
     * @param holder 要绑定数据的ViewHolder
     * @param position 数据在列表中的位置
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.bind(cardList[position])
    }

    /**
     * 获取列表项数量
     * 
     * @return 列表项总数
     */
    override fun getItemCount(): Int = cardList.size

    /**
     * 提交新的数据列表
     * 
     * @param list 新的卡片数据列表
     */
    fun submitList(list: List<CardData>) {
        // The incoming items are copied into cardList rather than keeping the caller's list, so
        // later changes to that list are not seen here.
        cardList.clear()
        cardList.addAll(list)
        // Every row is redrawn because the old and new lists are not compared; replacing one
        // placeholder card with three phase cards rebinds all three.
        notifyDataSetChanged()
    }

    /**
     * 获取当前数据列表
     * 
     * @return 当前卡片数据列表的副本
     */
    fun getCurrentList(): List<CardData> = cardList.toList()

    /**
     * 更新指定位置卡片的特定数据值
     * 
     * @param position 要更新的卡片位置
     * @param dataType 要更新的数据类型（"left", "center", "right"）
     * @param value 新的数据值
     */
    fun updateCardValue(position: Int, dataType: String, value: ValueData) {
        Log.d("ElectricityPowerBreakerActivity", "updateCardValue: $cardList $position $value")
        // Positions outside the list are ignored without notifying, so position 0 on an empty list
        // does nothing.
        if (position in 0 until cardList.size) {
            // CardData is immutable, so the card is replaced by a copy with one ValueData swapped;
            // any dataType other than the three names returns before anything is stored or
            // redrawn.
            val currentCard = cardList[position]
            // 更新后的卡片不保留图标
            cardList[position] = when (dataType) {
                "left" -> currentCard.copy(iconRes = null, leftValue = value)
                "center" -> currentCard.copy(iconRes = null, centerValue = value)
                "right" -> currentCard.copy(iconRes = null, rightValue = value)
                else -> return
            }
            // Only the changed row is rebound, and that rebind rereads the stored card, so the
            // icon it no longer has is hidden.
            notifyItemChanged(position)
        }
    }

    /**
     * 卡片ViewHolder类
     * 
     * @property styleAdapter 样式适配器，用于版本样式适配
     */
    inner class CardViewHolder(itemView: View, private val styleAdapter: UIAdapterMap) : RecyclerView.ViewHolder(itemView) {
        // 初始化UI组件
        private val dataLeft: DataItemView = itemView.findViewById(R.id.data_left)
        private val dataCenter: DataItemView = itemView.findViewById(R.id.data_center)
        private val dataRight: DataItemView = itemView.findViewById(R.id.data_right)
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        /**
         * ll_data_container is only the target of the 'dataContainer' margin style.
         */
        private val dataContainer: LinearLayout = itemView.findViewById(R.id.ll_data_container)

        /**
         * 应用版本样式到UI组件
         * 
         * 设置以下样式：
         * - 数据容器边距
         * - 图标样式
         * - 数值文字样式
         * - 单位文字样式
         * - 标题文字样式
         * - 单位边距
         */
        private fun applyVersionStyles() {
            // Each lookup gives null when the map has no entry for that key, and that view then
            // keeps the style it already had; the same text and margin style is applied to all
            // three columns.
            VersionUtils.getAdapterKey<VersionViewStyle.MarginStyle>(styleAdapter, "dataContainer")?.let {
                ViewStyleApplier.applyMarginStyle(dataContainer, it)
            }
            VersionUtils.getAdapterKey<VersionViewStyle.IconStyle>(styleAdapter, "ivIcon")?.let {
                ViewStyleApplier.applyIconStyle(ivIcon, it)
            }

            // Apply text styles
            VersionUtils.getAdapterKey<VersionViewStyle.TextStyle>(styleAdapter, "valueText")?.let {
                ViewStyleApplier.applyTextStyle(dataLeft.dataValue, it)
                ViewStyleApplier.applyTextStyle(dataCenter.dataValue, it)
                ViewStyleApplier.applyTextStyle(dataRight.dataValue, it)
            }
            VersionUtils.getAdapterKey<VersionViewStyle.TextStyle>(styleAdapter, "unitText")?.let {
                ViewStyleApplier.applyTextStyle(dataLeft.unit, it)
                ViewStyleApplier.applyTextStyle(dataCenter.unit, it)
                ViewStyleApplier.applyTextStyle(dataRight.unit, it)
            }
            VersionUtils.getAdapterKey<VersionViewStyle.TextStyle>(styleAdapter, "titleText")?.let {
                ViewStyleApplier.applyTextStyle(dataLeft.title, it)
                ViewStyleApplier.applyTextStyle(dataCenter.title, it)
                ViewStyleApplier.applyTextStyle(dataRight.title, it)
            }
            VersionUtils.getAdapterKey<VersionViewStyle.MarginStyle>(styleAdapter, "unitMargin")?.let {
                ViewStyleApplier.applyMarginStyle(dataLeft.unit, it)
                ViewStyleApplier.applyMarginStyle(dataCenter.unit, it)
                ViewStyleApplier.applyMarginStyle(dataRight.unit, it)
            }
        }

        /**
         * 绑定数据到ViewHolder
         * 
         * 设置图标和三个数据项的值、单位和标题
         * 
         * @param cardData 要绑定的卡片数据
         */
        fun bind(cardData: CardData) {
            // Styles are applied before the data on every bind, so recycled holders are restyled
            // too.
            applyVersionStyles()
            // 设置图标
            cardData.iconRes?.let {
                ivIcon.setImageResource(it)
                ivIcon.visibility = View.VISIBLE
            } ?: run {
                // Holders are reused, so the icon must be hidden explicitly when the card has
                // none; otherwise a card could keep the icon of the card it was last bound to.
                ivIcon.visibility = View.GONE
            }

            // 设置三个数据项
            dataLeft.setDataValue(cardData.leftValue.value)
            dataLeft.setUnit(cardData.leftValue.unit)
            dataLeft.setTitle(cardData.leftValue.title)

            dataCenter.setDataValue(cardData.centerValue.value)
            dataCenter.setUnit(cardData.centerValue.unit)
            dataCenter.setTitle(cardData.centerValue.title)

            dataRight.setDataValue(cardData.rightValue.value)
            dataRight.setUnit(cardData.rightValue.unit)
            dataRight.setTitle(cardData.rightValue.title)
        }
    }
}
