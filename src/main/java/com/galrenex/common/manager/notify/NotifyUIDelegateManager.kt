package com.galrenex.common.manager.notify

/**
 * 通知 UI 操作代理管理器。
 * 持有由上层（如 app 层）实现的 [INotifyUIDelegate]，Banner/StrongRemind 的 UI 委托给该代理处理。
 */
object NotifyUIDelegateManager {

    /**
     * 注册代理后，Banner、StrongRemind 等 UI 可由上层自行实现。
     */
    var delegate: INotifyUIDelegate? = null
}
