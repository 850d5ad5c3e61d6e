/*
 * Holds suspend actions keyed by id until consume runs them all at once on a background coroutine
 * scope. post and remove edit the map, and consume takes a snapshot and then clears it. All three
 * synchronize on the object, so a post made during consume waits and lands in the next batch.
 */
package com.galrenex.common.manager.lifecycle

import com.galrenex.common.log.Logger
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 保存前台待办任务，调用 [consume] 时统一执行。
 */
object AppForegroundActionManager {
    private const val TAG = "AppForegroundActionManager"

    /**
     * SupervisorJob stops one failing action from cancelling the others, and the handler logs the
     * exception instead of rethrowing it.
     */
    private val scope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + CoroutineExceptionHandler { _, e ->
            Logger.d(TAG, "前台待办任务执行失败：$e")
        }
    )
    private val actions = mutableMapOf<String, suspend () -> Unit>()

    /**
     * 发布一条前台待办任务。
     *
     * 返回的 [id] 可用于调用 [remove] 取消该任务。
     */
    @Synchronized
    fun post(id: String = UUID.randomUUID().toString(), action: suspend () -> Unit): String {
        Logger.d(TAG, "创建前台待办任务：$id")
        // Posting with an id that is already pending replaces its action.
        actions[id] = action
        return id
    }

    /**
     * 移除指定 ID 的待办任务。
     */
    @Synchronized
    fun remove(id: String) {
        Logger.d(TAG, "移除前台待办任务：$id")
        actions.remove(id)
    }

    /**
     * 执行并清空当前所有待办任务。
     *
     * 每个任务放入单独的协程执行，单个任务失败不会影响其他任务。
     */
    @Synchronized
    fun consume() {
        // Copying before clearing lets the launched actions run from the snapshot while new posts
        // start a fresh batch.
        val pendingActions = actions.entries.toList()
        actions.clear()
        pendingActions.forEach { (id, action) ->
            scope.launch {
                Logger.d(TAG, "消费前台待办任务：$id")
                action()
            }
        }
    }
}
