/*
 * A scene card view holder that shows the family name in tvContent, sizes that text by screen size
 * and loads the scene icon with Glide. The family name is fetched on a background coroutine and
 * written on the main thread. A click must pass a PIN unlock check and then runs the manual scene
 * by card id. While the scene runs a progress bar replaces the icon, and a success or failure
 * toast follows.
 */
package com.galrenex.nspanelpro.ui.viewholder.cardvhs.simple

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrenex.common.repository.familyInfo.FamilyInfoRepository
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.manager.ManualSceneManager
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewholder.models.CardItem
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 场景卡片ViewHolder（简单卡片）
 * 继承自BaseSimpleCardVH
 */
class SceneSimpleCardVH(
    itemView: View,
    private val context: Context
) : BaseSimpleCardVH(itemView, context) {

    companion object {
        private const val TAG = "SceneSimpleCardVH"

        /**
         * 根据屏幕尺寸选择场景卡片中TextView的字体大小
         */
        private val versionStyles: Map<String, List<VersionViewStyle>> =
            VersionUtils.inchHandler(
                {
                    // inchHandler picks one of two builders, giving tvContent a 16f or a 20f text
                    // style; a null result becomes an empty map, so bindOthers then applies no
                    // style.
                    mapOf("tvContent" to listOf(VersionViewStyle.TextStyle(16f)))
                },
                {
                    mapOf("tvContent" to listOf(VersionViewStyle.TextStyle(20f)))
                }
            ) ?: emptyMap()
    }

    /**
     * Visible only while executeScene waits for ManualSceneManager, taking the place of ivType.
     */
    private val cardLoading: ProgressBar = itemView.findViewById(R.id.cardLoading)
    private val tvContent: TextView = itemView.findViewById(R.id.tvContent)

    /**
     * The repository lookup, the PIN helper, the string lookups and the toasts all use this
     * constructor context.
     */
    override val mContext: Context
        get() = context

    override fun bindOthers(item: CardItem) {
        // The base binding runs first, then tvContent is forced visible and the size-based style,
        // if any, is applied.
        super.bindOthers(item)

        // 显示所属家庭
        tvContent.visibility = View.VISIBLE

        // 处理文本样式
        versionStyles["tvContent"]?.let { styles ->
            ViewStyleApplier.applyStyles(tvContent, styles)
        }
    }

    override fun bindFamilyName(item: CardItem){

        // With a null familyId nothing runs, so tvContent keeps whatever text it already held.
        item.familyId?.let { familyId ->
            CoroutineScope(Dispatchers.Default).launch {
                // Each call launches a new scope on Dispatchers.Default, so the repository lookup
                // runs off the main thread.
                val familyInfoRepository = FamilyInfoRepository.getInstance(mContext)
                val familyInfo = familyInfoRepository.getFamilyById(familyId)
                // 在主线程更新UI
                withContext(Dispatchers.Main) {
                    // If the family lookup returns null, the card shows "Unknown".
                    tvContent.text = familyInfo?.name ?: "Unknown"
                }
            }
        }
    }

    override fun bindSceneIcon(item: CardItem) {
        // The icon resource is chosen only by item.iconIndex.
        val iconRes = ImageResProvider.getSceneIcon(item.iconIndex)
        Glide.with(ivType.context)
            .load(iconRes)
            .into(ivType)
    }

    override suspend fun onClickItem(card: CardItem) {
        // If the PIN check returns false, the click ends here and no scene runs.
        if(!PinCodeHelper.pinCodeUnlockedHandle(mContext)) return
        executeScene(card)
    }

    /**
     * 执行场景
     */
    private suspend fun executeScene(card: CardItem) {
        // The try also covers both main-thread switches, so any exception takes the catch path,
        // which restores the views.
        try {

            // 显示加载状态
            withContext(Dispatchers.Main) {
                cardLoading.visibility = View.VISIBLE
                ivType.visibility = View.GONE
            }

            // 使用卡片 id 执行手动场景
            val success = ManualSceneManager.executeManualScene(mContext, card.id)

            // 隐藏加载状态
            withContext(Dispatchers.Main) {
                cardLoading.visibility = View.GONE
                ivType.visibility = View.VISIBLE

                // A false result shows the FAILED string and true shows SUCCESS, both as toasts
                // without an icon.
                if (!success) {
                    GlobalToasty.getInstance(mContext)
                        .showNormalWithoutIcon(
                            mContext.getString(R.string.FAILED))
                } else {
                    // 显示成功提示
                    GlobalToasty.getInstance(mContext)
                        .showNormalWithoutIcon(
                            mContext.getString(R.string.SUCCESS))
                }

            }

            Log.d(TAG, "场景${card.name}执行结果：$success ")


        } catch (e: Exception) {
            Log.e(TAG, "场景${card.name}执行失败", e)

            // This restores the same view state as the normal path, so the spinner is not left
            // showing after an exception.
            withContext(Dispatchers.Main) {
                cardLoading.visibility = View.GONE
                ivType.visibility = View.VISIBLE
                GlobalToasty.getInstance(mContext)
                    .showNormalWithoutIcon(
                        mContext.getString(R.string.FAILED))
            }
        }
    }

    /**
     * Returns false, so no extra check is requested before a long click.
     */
    override fun shouldCheckBeforeLongClick(): Boolean {
        return false
    }

    /**
     * Returns false for clicks as well; the PIN gate in onClickItem is the only check before a
     * scene runs.
     */
    override fun shouldCheckBeforeClick(): Boolean {
        return false
    }

}
