/*
 * Wraps a lambda as an IUpgradeListener that runs it when the upgrade starts.
 */
package com.galrenex.ota.service

import com.galrenex.common.ota.IUpgradeListener

/**
 * 函数对象：适配升级启动回调
 */
class UpgradeStartedListenerAdapter(
    private val block: () -> Unit
) : IUpgradeListener {
    override fun onUpgradeStarted() {
        block()
    }
}
