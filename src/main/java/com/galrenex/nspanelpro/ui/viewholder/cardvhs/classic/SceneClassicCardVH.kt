/*
 * Binds a classic-style scene card by showing its name, its family name, a background image and a
 * click action that runs the scene. bind calls the four bind steps in a fixed order. The family
 * lookup runs on a background coroutine and writes the label back on the main thread. A click
 * starts an IO coroutine that passes the PIN check in onClickItem. executeScene then runs the
 * scene and shows a success or failure toast on the main thread.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.classic

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.manager.ManualSceneManager
import com.galrenex.nspanelpro.ui.viewholder.cardvhs.BaseCardVH
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 经典样式场景卡片ViewHolder
 */
class SceneClassicCardVH(itemView: View,internal val mContext: Context) :
    BaseCardVH(itemView) {

    companion object {
        private const val TAG = "SceneClassicCardVH"
    }

    /**
     * Glide draws the scene icon into this layout's background, not into an ImageView.
     */
    private val clSceneCard: ConstraintLayout = itemView.findViewById(R.id.clSceneCard)
    private val tvSceneName: TextView = itemView.findViewById(R.id.tvSceneName)
    /**
     * Set asynchronously by bindFamilyName, so it stays empty until the lookup finishes.
     */
    internal val tvFamilyName: TextView = itemView.findViewById(R.id.tvFamilyName)

    override fun bind(item: CardItem) {
        bindName(item)
        bindFamilyName(item)
        bindSceneIcon(item)
        bindEvents(item)
    }

    override fun bindName(item: CardItem) {
        tvSceneName.text = item.name
    }

    override fun bindFamilyName(item: CardItem) {
        // 在后台线程中获取家庭名称，避免阻塞主线程
        CoroutineScope(Dispatchers.Default).launch {
            val familyRepository = FamilyInfoRepository.getInstance(mContext)
            // The repository lookup takes the id as a string, so familyId is converted first.
            val family = familyRepository.getFamilyById(item.familyId.toString())
            // If no family matches the id, the label reads "Unknown".
            val familyName = family?.name ?: "Unknown"

            // 在主线程中更新UI
            withContext(Dispatchers.Main) {
                tvFamilyName.text = familyName
            }
        }
    }

    override fun bindSceneIcon(item: CardItem) {
        // iconIndex picks which drawable resource is loaded.
        val backgroundRes = ImageResProvider.getSceneClassicIcon(item.iconIndex)
        Glide.with(clSceneCard.context).load(backgroundRes)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    clSceneCard.background = resource
                }

                // When Glide clears the request, the loaded drawable is swapped for the
                // placeholder it passes.
                override fun onLoadCleared(placeholder: Drawable?) {
                    clSceneCard.background = placeholder
                }

            })
    }

    override fun bindEvents(item: CardItem) {
        itemView.setOnClickListener {
            // Each click gets its own scope, so the PIN check and the scene call run off the main
            // thread.
            CoroutineScope(Dispatchers.IO).launch {
                onClickItem(item)
            }
        }
    }

    suspend fun onClickItem(card: CardItem) {
        Log.d(TAG, "点击场景卡片: ${card.name}")
        // If the PIN check returns false, the method stops with no scene call and no toast.
        if (!PinCodeHelper.pinCodeUnlockedHandle(mContext)) {
            return
        }

        executeScene(card)
    }

    /**
     * 执行场景
     */
    private suspend fun executeScene(card: CardItem) {
        try {
            // Returns true on success, which selects the SUCCESS toast, and false, which selects
            // FAILED.
            val task = ManualSceneManager.executeManualScene(mContext, card.id)

            // 先显示Toast提示
            withContext(Dispatchers.Main) {
                if (!task) {
                    GlobalToasty.getInstance(mContext).showNormalWithoutIcon(mContext.getString(R.string.FAILED))
                } else {
                    GlobalToasty.getInstance(mContext).showNormalWithoutIcon(mContext.getString(R.string.SUCCESS))
                }
            }

            Log.d(TAG, "场景${card.name}执行结果：$task ")
        } catch (e: Exception) {
            Log.e(TAG, "场景${card.name}执行失败", e)
            withContext(Dispatchers.Main) {
                GlobalToasty.getInstance(mContext).showNormalWithoutIcon(mContext.getString(R.string.FAILED))
            }
        }
    }



}
