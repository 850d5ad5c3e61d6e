/*
 * Blocks switch toggles while a threshold protection is both set and active, for devices whose
 * protocol supports it. Loading device data starts a coroutine that combines the
 * protection-setting and protection-state flows and updates the container's clickability. Each
 * toggle reads both values again before handing off to the parent. Protocols without threshold
 * protection keep the parent's behaviour.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.protocol.functions.ThresholdProtectedFunction
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * 支持阈值保护的开关设备 ViewHolder
 * 
 * 职责：
 * - 支持阈值保护状态检测 (ThresholdProtectedFunction)
 * - 阈值保护生效时禁止设备点击和开关切换
 * 
 * @param context Context 实例
 * @param container 设备容器 View
 */
class ProtectedSwitchViewHolder(
    context: Context,
    container: View
) : SingleSwitchViewHolder(context, container) {

    companion object {
        private const val TAG = "ProtectedSwitchViewHolder"
    }
    
    /**
     * 启动数据收集
     */
    fun startDataCollection() {
        coroutineJobs.add(scope.launch {
            
        })
    }
    
    /**
     * 加载设备数据
     */
    override fun loadDeviceData() {
        super.loadDeviceData()
        
        // 加载 Protected 开关特定数据
        coroutineJobs.add(scope.launch {
            // This call suspends while it collects, so the job is kept in coroutineJobs along with
            // the parent's jobs.
            observeProtectedStatus()
        })
    }
    
    /**
     * 观察 Protected 状态变化
     * 
     * 监听阈值保护设置和保护状态，动态更新设备点击限制
     */
    private suspend fun observeProtectedStatus() {
        val deviceId = deviceEntity.deviceId
        val currentProtocol = protocol
        
        // 合并监听保护设置和保护状态
        if (currentProtocol is ThresholdProtectedFunction) {
            val thresholdProtectedFunction = currentProtocol
            
            // combine emits once both flows have emitted, then again whenever either changes.
            // collectLatest drops an update still running when a newer pair arrives.
            combine(
                thresholdProtectedFunction.getThresholdProtectedSetFlow(onlineStatus, deviceId),
                thresholdProtectedFunction.getThresholdProtectedStateFlow(onlineStatus, deviceId)
            ) { isProtected, isControlled ->
                    Pair(isProtected, isControlled)
                }
                .collectLatest { (isProtected, isControlled) ->
                    // 两者都为 true 时，禁止设备点击
                    val shouldDisableClick = isProtected && isControlled
                    
                    // For example, setting true with state false leaves the container clickable.
                    // Only true and true disables it, and it turns clickable again as soon as
                    // either value becomes false.
                    container.isClickable = !shouldDisableClick
                }
        }
    }
    
    /**
     * 处理开关切换
     * 
     * 阈值保护生效时阻止用户操作
     */
    override fun handleSwitchToggle() {
        val currentProtocol = protocol
        if(currentProtocol !is ThresholdProtectedFunction){
            // Without threshold support the parent toggle runs first, and the warning is logged
            // after it.
            super.handleSwitchToggle()
            Log.w(TAG, "\u534f\u8bae\u4e0d\u652f\u6301\u9608\u503c\u4fdd\u62a4")
            return
        }

        val deviceId = deviceEntity.deviceId
        val thresholdProtectedFunction = currentProtocol
        
        // 获取保护设置和保护状态
        val isProtected = thresholdProtectedFunction.getThresholdProtectedSet(onlineStatus,deviceId)
        val isControlled = thresholdProtectedFunction.getThresholdProtectedState(onlineStatus,deviceId)
        
        // 如果受阈值保护，禁止开关点击
        if(isControlled && isProtected) {
            return
        }
        
        super.handleSwitchToggle()
    }
}
