/*
 * Shows one scene as a grid card, hiding the card when there is no scene and otherwise setting its
 * icon and name. On bind, it starts watching the scene in the repository, renders the current row
 * once, and wires a click that runs the scene. Both the watcher and the one-time read go through
 * updateScene, so later database changes redraw the same views. unbind stops only the current
 * watcher, while cleanup cancels the whole scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.model.Payload
import com.galrenex.common.repository.SceneRepository
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.manager.ManualSceneManager
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SceneViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {

    /**
     * SupervisorJob keeps one failed collection from cancelling the scope, and Dispatchers.Main
     * lets collect touch views directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var job: Job? = null

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        // Collection is launched before the suspending one-time read, so updates emitted while
        // that read runs are not missed.
        startDataCollection(payload)
        initSceneData(payload)

        // 设置点击事件
        container.setOnClickListener {
            onItemClick(payload)
        }
    }

    suspend fun initSceneData(payload: Payload?) {
        // 检查payload的id是否为null或者为空串
        val sceneId = payload?.id
        // Both null and "" hide the card without querying the repository.
        if (sceneId.isNullOrEmpty()) {
            container.visibility = View.GONE
            return
        }

        // 默认获取并渲染数据
        val sceneRepository = SceneRepository.getInstance(context)
        val sceneEntity = sceneRepository.getSceneById(sceneId)
        updateScene(sceneEntity)
    }

    fun updateScene(scene: SceneEntity?) {
        Log.d(TAG, "首页卡片场景数据更新 $scene")

        // A null result, such as for an id with no row, hides the card instead of leaving stale
        // content.
        scene?.let {
            // 根据iconIndex设置图标
            val iconResId = ImageResProvider.getSceneIcon(it.iconIndex)
            centerIcon?.setImageResource(iconResId)

            // 设置场景名称
            titleText?.text = it.name
            container.visibility = View.VISIBLE
        } ?: run {
            // 如果scene为空，隐藏容器
            container.visibility = View.GONE
        }
    }

    fun startDataCollection(payload: Payload?) {
        // 响应式数据更新
        payload?.id?.let {
            // Only the latest job is kept here, and unbind cancels that one.
            job = scope.launch {
                SceneRepository.getInstance(context)
                    .getSceneFlowById(it)
                    .collect { scene ->
                        updateScene(scene)
                    }
            }
        }
    }

    fun onItemClick(payload: Payload?) {
        pinCodeVerified {
            try {
                // 从payload中获取场景id
                val sceneId = payload?.id
                if (sceneId != null) {
                    // 执行手动场景
                    val isSuccess = ManualSceneManager.executeManualScene(context, sceneId)
                    // check throws IllegalStateException on false, and error does the same for a
                    // null id; both land in the catch and show the FAILED toast.
                    check(isSuccess) {
                        "返回结果为失败 sceneId=${sceneId} | isSuccess=${isSuccess}"
                    }

                    GlobalToasty.getInstance(context).showNormalWithoutIcon(context.getString(R.string.SUCCESS))
                } else {
                    error("场景id为空")
                }
            } catch (e: Exception) {
                Log.e(TAG, "场景执行失败，reason: ", e)
                GlobalToasty.getInstance(context).showNormalWithoutIcon(context.getString(R.string.FAILED))
            }
        }
    }

    override fun unbind() {
        container.setOnClickListener(null)

        // 取消数据收集
        job?.cancel()
        job = null
    }

    override fun cleanup() {
        Log.d(TAG, "清理ViewHolder资源")
        // 取消协程作用域
        scope.cancel()
    }

    companion object {
        private const val TAG = "SceneViewHolder"
    }
}
