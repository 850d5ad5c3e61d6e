package com.galrenex.common.ota

/**
 * 远程（云端发起）升级安装的 UI 监听器
 */
interface RemoteInstallUiListener {
    /**
     * 远程升级安装开始时调用
     */
    fun onRemoteInstallStart()

    /**
     * 远程升级安装结束时调用
     */
    fun onRemoteInstallFinish()
}
