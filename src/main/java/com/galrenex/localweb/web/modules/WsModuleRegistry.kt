/*
 * Process-wide registry of modules and their actions. registerModule stores the module and returns
 * at once. A coroutine then runs onInit, copies the module's actions into the shared tables and
 * follows manager.isActive. Because of this, getHandler and isNotifyAction only see an action
 * after its module's onInit has finished. When two modules register the same action key, the one
 * that registers later wins.
 */
package com.galrenex.localweb.web.modules

import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.WsMessageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * Module 注册器
 * 管理模块注册和 Action 映射
 */
object WsModuleRegistry {

    /**
     * Written only by registerModule and keyed by module name.
     */
    private val modules = mutableMapOf<String, WsModule>()
    // Each module registers its actions from its own coroutine, so both tables take concurrent writes.
    internal val actionHandlers: MutableMap<String, WsMessageHandler> = ConcurrentHashMap()
    internal val notifyActions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val mountMutex = Mutex()

    /**
     * 注册 Module
     */
    fun registerModule(module: WsModule, manager: WsMessageManager) {
        // The check runs before any coroutine is launched, so a second module with the same name
        // never reaches onInit.
        if (modules.containsKey(module.name)) {
            Log.d("LocalWebModule", "模块 ${module.name} 已注册，跳过")
            return
        }

        modules[module.name] = module

        // Each module gets its own scope, and that scope is passed to both onInit and onMount.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        scope.launch {
            module.onInit(manager, scope)

            // 注册所有 Action
            module.actionHandlers.forEach { actionInfo ->
                actionHandlers[actionInfo.action] = actionInfo.handler
                // Only NOTIFY entries go into notifyActions. Entries of every type go into
                // actionHandlers.
                if (actionInfo.type == ActionType.NOTIFY) {
                    notifyActions.add(actionInfo.action)
                }
                Log.d("LocalWebModule", "注册 action: ${actionInfo.action} (${actionInfo.type})")
            }
            // The count reads actionHandlers again, and on BaseWsModule that produces a fresh
            // copy.
            Logger.i("LocalWebModule", "模块 ${module.name} 注册完成，共 ${module.actionHandlers.size} 个 action")

            // For each collected value, true calls onMount and false calls onUnMount. All modules
            // share one mutex, so mount and unmount calls from different modules never overlap.
            manager.isActive.collect { active ->
                mountMutex.withLock {
                    if (active) {
                        module.onMount(manager, scope)
                    } else {
                        module.onUnMount()
                    }
                }
            }
        }
    }

    /**
     * 注册多个 Module
     */
    fun registerModules(moduleList: List<WsModule>, manager: WsMessageManager) {
        // Registration only starts each module's init in the background, so the actions may not be
        // available yet when this returns.
        moduleList.forEach { registerModule(it, manager) }
    }

    /**
     * 获取指定 Action 的处理器
     */
    fun getHandler(action: String): WsMessageHandler? = actionHandlers[action]

    /**
     * 检查 Action 是否为通知类型
     */
    fun isNotifyAction(action: String): Boolean = notifyActions.contains(action)

    /**
     * 获取所有已注册的 Action
     */
    fun getAllActions(): Set<String> = actionHandlers.keys

    /**
     * 获取模块数量
     */
    fun getModuleCount(): Int = modules.size
}
