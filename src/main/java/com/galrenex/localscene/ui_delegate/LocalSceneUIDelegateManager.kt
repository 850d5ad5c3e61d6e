package com.galrenex.localscene.ui_delegate

/**
 * LocalSceneUIDelegate 的注册管理器
 *
 * <h3>注册</h3>
 * UI 层需要通过该管理器将实现的对象注册到 COMMON 层。
 */
object LocalSceneUIDelegateManager {
    /**
     * Null until the UI layer registers an implementation, so callers must handle the unregistered
     * case.
     */
    var delegate: ILocalSceneUIDelegate? = null
}
