/*
 * Runs the security sub-device Matter sync through a private one-shot block, built and invoked by
 * a top-level suspend function that returns the manager's Boolean result.
 */
package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.SecurityMatterBridgeManager

/**
 * 处理安全子设备的 Matter 同步。
 */
private class HandleSecurityMatterSyncBlock(
    private val isSyncMatter: Boolean
) {
    suspend operator fun invoke(): Boolean {
        return SecurityMatterBridgeManager.handleSecurityMatterSync(isSyncMatter)
    }
}

internal suspend fun handleSecurityMatterSyncTask(isSyncMatter: Boolean): Boolean = HandleSecurityMatterSyncBlock(isSyncMatter)()
