package com.galrenex.common.ota

/**
 * 升级监听器
 *
 */
interface IUpgradeListener {

    /**
     * 当升级流程开始时调用。
     * 实现此方法以处理升级开始时需要执行的逻辑。
     */
    fun onUpgradeStarted()
}
