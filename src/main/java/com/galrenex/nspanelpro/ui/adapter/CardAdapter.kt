/*
 * Shows card items in a RecyclerView, picking each card's layout and view holder from the item's
 * uiId and the current theme. getItemViewType packs uiId and theme into one int, and
 * onCreateViewHolder unpacks it to look up a layout and a holder factory in UIIDConfig. When a
 * list is submitted, DeviceDiffCallback matches items by id and, for changed items, picks a
 * Payload. The payload-aware onBindViewHolder then calls only the matching bind methods on the
 * holder instead of a full bind. Changing the theme changes every view type, so updateTheme forces
 * a full redraw.
 */
package com.galrenex.nspanelpro.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.BaseCardVH
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem

class CardAdapter(context: Context,theme: ThemeType) :
    ListAdapter<CardItem, BaseCardVH>(DeviceDiffCallback()) {

    /**
     * Part of every view type, so it must match the theme the current holders were built for.
     */
    private var themeType:ThemeType = theme

    companion object{
        const val TAG = "CardAdapter"
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateTheme(theme:ThemeType){
        if(this.themeType != theme){
            this.themeType = theme
            notifyDataSetChanged()
        }
    }

    /**
     * Values must stay within 1..9, because the view type stores the theme in its last decimal
     * digit.
     */
    enum class ThemeType(val value:Int){
        CLASSIC(1),
        SIMPLE(2)
    }

    /**
     * Passed to every holder factory, rather than the parent's context.
     */
    private val mContext = context
    override fun getItemViewType(position: Int): Int {
        // Packs uiId and theme into one int, for example uiId 3 with SIMPLE gives 3*10+2 = 32.
        return getItem(position).uiId * 10 + themeType.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCardVH {
        Log.d(TAG, "创建新的ViewHolder")
        // Reverses getItemViewType: 32/10 gives uiId 3 and 32%10 gives theme value 2.
        val uiId = (viewType/10)
        val themeValue = (viewType%10)
        // first throws if no entry has this value, which can only happen for a viewType not built
        // by getItemViewType.
        ThemeType.entries.first { it.value == themeValue }.let {
            val theme = if(it== ThemeType.CLASSIC){
                UIIDConfig.Theme.CLASSIC
            }else{
                UIIDConfig.Theme.SIMPLE
            }
            val layoutId = UIIDConfig.getDeviceCardLayout(theme , uiId)
            val view = LayoutInflater.from(parent.context).inflate(layoutId,parent, false)
            val factory = UIIDConfig.getCardVHFactory(theme , uiId)
            return factory(view,mContext)
        }
    }
    override fun onBindViewHolder(holder: BaseCardVH, position: Int) {
        Log.d(TAG, "绑定ViewHolder，位置: $position")
        val item = getItem(position)
        holder.bind(item)
    }
    override fun onBindViewHolder(holder: BaseCardVH, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        // Empty payloads mean a first bind, or that getChangePayload returned null, so the whole
        // card is bound.
        if (payloads.isEmpty()) {
            Log.d(TAG, "全量更新分屏卡片 id:${item.id} channel: ${item.channel}")
            holder.bind(item)
        } else {
            // Several payloads can reach one bind when changes pile up before it runs, and they
            // are applied in list order.
            for (payload in payloads) {

                when (payload) {
                    is Payload.Name -> {
                        Log.d(TAG, "局部更新分屏卡片名称")
                        holder.bindName(payload.data)
                    }
                    is Payload.FamilyName -> {
                        Log.d(TAG, "局部更新分屏卡片家庭名称")
                        holder.bindFamilyName(payload.data)
                    }
                    is Payload.SceneIcon -> {
                        Log.d(TAG, "局部更新分屏卡片场景图标")
                        holder.bindSceneIcon(payload.data)
                    }
                    is Payload.ExceptSceneIcon -> {
                        // Updates name, family name and events but leaves the scene icon as drawn.
                        Log.d(TAG, "局部更新分屏卡片 - 除场景图标外内容")
                        holder.bindName(payload.data)
                        holder.bindFamilyName(payload.data)
                        holder.bindEvents(payload.data)
                    }
                }
            }
        }
    }

    override fun submitList(list: List<CardItem>?) {
        Log.d(TAG, "提交新列表，数量: ${list?.size ?: 0}")
        super.submitList(list)
    }
    override fun onViewRecycled(holder: BaseCardVH) {
        // 清理资源
        holder.clear()
        super.onViewRecycled(holder)
    }



    private class DeviceDiffCallback : DiffUtil.ItemCallback<CardItem>() {
        /**
         * Identity is the id alone, so an item whose other fields change is updated in place, not
         * removed and re-added.
         */
        override fun areItemsTheSame(oldItem: CardItem, newItem: CardItem) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: CardItem, newItem: CardItem) =
            oldItem == newItem

        /**
         * RecyclerView calls this only for pairs with the same id whose contents differ. Returning
         * null makes the payload list empty, which triggers a full bind.
         */
        override fun getChangePayload(oldItem: CardItem, newItem: CardItem): Any? {
            Log.d(
                TAG,
                "旧item类型=${oldItem.type} | 新item类型=${newItem.type} | " +
                        "旧item图标=${oldItem.iconIndex} | 新item图标=${newItem.iconIndex} " +
                        " 旧的channel: ${oldItem.channel}  新的channel: ${newItem.channel}"
            )
            // Order matters. Each of the first three branches matches when exactly one of name,
            // familyId or iconIndex changed while channel, type and uiId stayed the same. For
            // example, a name change from "A" to "B" gives Name. The fourth branch catches any
            // other change between two scene items that keep their icon, such as both name and
            // familyId changing.
            return when {
                // 更新分屏卡片名称
                ((oldItem.name != newItem.name)
                        && oldItem.channel ==newItem.channel
                        && oldItem.type == newItem.type
                        && oldItem.uiId == newItem.uiId
                        && oldItem.iconIndex == newItem.iconIndex
                        && oldItem.familyId == newItem.familyId
                        ) -> {
                    Log.d(TAG, "匹配局部更新分屏卡片名称")
                    Payload.Name(newItem)
                }
                // 更新分屏卡片家庭名称
                ((oldItem.name == newItem.name)
                        && oldItem.channel ==newItem.channel
                        && oldItem.type == newItem.type
                        && oldItem.uiId == newItem.uiId
                        && oldItem.iconIndex == newItem.iconIndex
                        && oldItem.familyId != newItem.familyId
                        ) -> {
                    Log.d(TAG, "匹配局部更新分屏卡片家庭名称")
                    Payload.FamilyName(newItem)
                }
                // 更新分屏卡片场景图标
                ((oldItem.name == newItem.name)
                        && oldItem.channel ==newItem.channel
                        && oldItem.type == newItem.type
                        && oldItem.uiId == newItem.uiId
                        && oldItem.iconIndex != newItem.iconIndex
                        && oldItem.familyId == newItem.familyId
                        ) -> {
                    Log.d(TAG, "匹配局部更新分屏卡片场景图标")
                    Payload.SceneIcon(newItem)
                }
                //更新分屏卡片除场景图标外内容
                (oldItem.type== "scene"
                        && newItem.type== "scene"
                        && oldItem.iconIndex == newItem.iconIndex
                        ) -> {
                    Log.d(TAG, "匹配局部更新分屏卡片除场景图标外内容")
                    Payload.ExceptSceneIcon(newItem)
                }

                // 全量更新
                else -> {
                    Log.d(TAG, "匹配全量更新分屏卡片")
                    // Any other mix of changes, for example a type change or an icon change
                    // together with another field, rebinds the whole card.
                    null
                }

            }
        }
    }

    /**
     * Each payload carries the whole new item, so the holder reads whichever fields its update
     * needs.
     */
    sealed class Payload {
        data class Name(val data: CardItem) : Payload()              //名称更新
        data class FamilyName(val data: CardItem) : Payload()        //家庭名称更新
        data class SceneIcon(val data: CardItem) : Payload()         //场景图标更新
        data class ExceptSceneIcon(val data: CardItem) : Payload()   //除场景图标外内容更新
    }
}
