/*
 * Tracks a subscription state for each Matter node ID, schedules subscription retries with
 * exponential backoff, and keeps a set of node IDs whose unsubscribe has been deferred. Callers
 * move a node through the mark and make methods as subscribe and unsubscribe steps progress. After
 * each failed attempt they call retrySubscription with a callback that subscribes again. Queued
 * unsubscribes are carried out only when checkAndProcessPendingUnsubscribe runs, and cleanup
 * unsubscribes nodes still marked as subscribed before forgetting all states.
 */
package com.galrenex.matterhub

import android.os.Handler
import android.os.Looper
import com.galrenex.common.log.Logger

internal object MatterSubscriptionManager {

    private const val TAG = "MatterSubscriptionManager"

    // 重试机制
    // 重试延迟基数（毫秒），实际延迟 = BASE_DELAY_MS * 2^retryCount
    // 重试次数：1s、2s、4s
    private const val RETRY_MAX = 3
    private const val BASE_DELAY_MS = 1000L


    // 设备订阅状态
    enum class DeviceState {
        /**
         * A node with no entry in deviceStates behaves like IDLE for isSubscribing and
         * isUnsubscribing.
         */
        IDLE,
        SUBSCRIBING,
        SUBSCRIBED,
        SUBSCRIBE_FAIL,
        UNSUBSCRIBING
    }


    // 设备状态映射
    private val deviceStates = mutableMapOf<Long, DeviceState>()

    // 待取消订阅队列
    private val unsubscribeQueue = mutableSetOf<Long>()



    // 订阅重试映射
    private val retrySubscriptionMap = mutableMapOf<Long, Int>()
    // 待处理任务映射
    private val pendingTasks = mutableMapOf<Long, Runnable>()
    // 主线程Handler
    private val handler = Handler(Looper.getMainLooper())
    // 同步锁
    private val lock = Any()

    /**
     * 设备订阅状态变为成功的状态
     *
     * @param nodeId 设备节点ID
     */
     fun handelSubscriptionSuccess(nodeId: Long) {
        // Clearing the count first means the node's next failure sequence starts again at the 1 s
        // delay.
        removeRetrySubscription(nodeId)
        markAsSubscribed(nodeId)
    }


    /**
     * 从重试列表中移除设备
     *
     * @param nodeId 设备节点ID
     */
    private fun removeRetrySubscription(nodeId: Long) {
        retrySubscriptionMap.remove(nodeId)
    }

    /**
     * 重试订阅（指数退避算法）
     * 重试次数：1s、2s、4s
     *
     * @param nodeId 设备节点ID
     * @param function 重试时执行的回调
     */
     fun retrySubscription(nodeId: Long, function: () -> Unit) {
        // 获取当前重试次数
        val retryCount = synchronized(lock) {
            // No entry means no retry has fired yet, so the first call uses count 0.
            retrySubscriptionMap[nodeId] ?: 0
        }
        // 检查是否已达到最大重试次数
        if (retryCount < RETRY_MAX) {
            // With count 0 the delay is 1000 ms, with 1 it is 2000 ms and with 2 it is 4000 ms; a
            // call that finds count 3 goes to the else branch.
            val delay = calculateBackoffDelay(retryCount)
            Logger.w(tag = "MATTER_HUB", message = "$TAG 设备 $nodeId 第${retryCount + 1}次重试，${delay}ms后执行")
            // 取消之前的待处理任务以避免竞态
            synchronized(lock) {
                // Only one delayed retry stays queued per node, so a later call replaces the
                // earlier task and the callback does not run twice.
                pendingTasks[nodeId]?.let { previous ->
                    handler.removeCallbacks(previous)
                    pendingTasks.remove(nodeId)
                    Logger.d(tag = "MATTER_HUB", message = "$TAG 取消设备 $nodeId 的待处理重试")
                }
            }
            // 创建新的延迟任务
            val runnable = Runnable {
                // 递增重试次数
                synchronized(lock) {
                    // The count is stored only when the task actually runs, so a task replaced
                    // before it fires leaves the count unchanged and the replacing call uses the
                    // same delay.
                    retrySubscriptionMap[nodeId] = retryCount + 1
                }
                // 执行重试回调
                function()
            }
            // 记录任务并安排执行
            pendingTasks[nodeId] = runnable
            // The task runs on the main looper, so the callback runs on the main thread wherever
            // retrySubscription was called.
            handler.postDelayed(runnable, delay)
        } else {
            // 达到最大重试次数，停止重试
            Logger.w(tag = "MATTER_HUB", message = "$TAG 设备 $nodeId 已达到最大重试次数 $RETRY_MAX，停止重试")
            // Dropping the count means a later call for this node starts a fresh sequence from 1
            // s.
            removeRetrySubscription(nodeId)
            markAsSubscribeFailed(nodeId)
        }
    }


    /**
     * 标记设备为开始订阅状态
     */
    fun markAsSubscribing(nodeId: Long) {
        updateSubscriptionStatus(nodeId, DeviceState.SUBSCRIBING)
    }

    /**
     * 更新设备的订阅状态
     *
     * @param nodeId 设备节点ID
     * @param state 设备状态
     */
    private fun updateSubscriptionStatus(nodeId: Long, state: DeviceState) {
        synchronized(lock) {
            deviceStates[nodeId] = state
        }
    }

    /**
     * 设备标记为订阅成功状态
     */
    fun markAsSubscribed(nodeId: Long) {
        updateSubscriptionStatus(nodeId, DeviceState.SUBSCRIBED)
    }

    /**
     * 标记设备为订阅失败状态
     */
    fun markAsSubscribeFailed(nodeId: Long) {
        updateSubscriptionStatus(nodeId, DeviceState.SUBSCRIBE_FAIL)
    }

    /**
     * 设备标记为待取消订阅状态
     *
     * @param nodeId 设备节点ID
     */
    fun makeAsPendingUnsubscribe(nodeId: Long) {
        Logger.w(tag = "MATTER_HUB", message = "$TAG 设备 $nodeId 正在订阅中，加入取消订阅 Pending 队列 $")
        synchronized(lock) {
            // Because this is a set, queuing the same node twice keeps one entry.
            unsubscribeQueue.add(nodeId)
        }
    }

    /**
     * 设备标记为取消订阅状态
     */
    fun makeAsUnsubscribing(nodeId: Long) {
        updateSubscriptionStatus(nodeId, DeviceState.UNSUBSCRIBING)
    }


    /**
     * 标记设备为空闲状态
     *
     * @param nodeId 设备节点ID
     */
    fun makeAsIdle(nodeId: Long) {
        synchronized(lock) {
            // Kotlin monitors are reentrant, so the lock taken inside updateSubscriptionStatus
            // does not block here, and the state change and queue removal happen together.
            updateSubscriptionStatus(nodeId, DeviceState.IDLE)
            // 从待取消队列移除
            if (unsubscribeQueue.contains(nodeId)) {
                unsubscribeQueue.remove(nodeId)
            }
        }
    }

    /**
     * 检查并处理待取消的订阅
     */
    suspend fun checkAndProcessPendingUnsubscribe() {
        // The loop walks a copy, so the set can change while an unsubscribe suspends; entries
        // leave the set only through makeAsIdle.
        val devices = unsubscribeQueue.toList()
        devices.forEach { nodeId ->
            Logger.d(tag = "MATTER_HUB", message = " $TAG 从取消订阅队列中，取消订阅设备 $nodeId")
            // Nodes are unsubscribed one after another, each suspending until the call returns.
            performUnsubscribe(nodeId)
        }
    }

    /**
     * 执行取消订阅
     *
     * @param nodeId 设备节点ID
     */
    private suspend fun performUnsubscribe(nodeId: Long) {
        Logger.d(tag = "MATTER_HUB", message = "$TAG 执行取消订阅: $nodeId")
        MatterHubManager.unsubscribeMatter(nodeId)
    }

    /**
     * 判断设备是否处于订阅状态
     */
    fun isSubscribing(nodeId: Long): Boolean {
        return synchronized(lock) {
            // For an unknown node the lookup gives null, so this returns false.
            deviceStates[nodeId] == DeviceState.SUBSCRIBING
        }
    }

    /**
     * 判断设备是否正在取消订阅
     */
    fun isUnsubscribing(nodeId: Long): Boolean {
        return synchronized(lock) {
            deviceStates[nodeId] == DeviceState.UNSUBSCRIBING
        }
    }


    /**
     * 清理所有订阅状态
     */
    suspend fun cleanup() {
        // Only SUBSCRIBED nodes are unsubscribed; nodes that are subscribing, failed or
        // unsubscribing are simply forgotten.
        deviceStates.forEach { (nodeId, state) ->
            if (state == DeviceState.SUBSCRIBED) {
               MatterHubManager.unsubscribeMatter(nodeId)
            }
        }
        // Retry counts, scheduled retries and the pending-unsubscribe set are left untouched.
        deviceStates.clear()
        Logger.d(tag = "MATTER_HUB", message = " $TAG 清理完成")
    }




    /**
     * 计算指数退避延迟
     *
     * @param retryCount 当前重试次数
     * @return 延迟时间（毫秒）
     */
    private fun calculateBackoffDelay(retryCount: Int): Long {
        // 1L shl retryCount is 2^retryCount as a Long, so count 2 gives 1000 * 4 = 4000 ms.
        return BASE_DELAY_MS * (1L shl retryCount)
    }
}
