/*
 * Reinstalls local web resources from the OEM source, showing one toast before it starts and
 * another for success or failure.
 */
package com.galrenex.nspanelpro.ui.manager

import android.widget.Toast
import com.galrenex.common.log.Logger
import com.galrenex.localweb.LocalWebModule

internal suspend fun updateLocalWebResources(manager: NotificationPanelManager) {
    Toast.makeText(manager.context, "准备更新本地网页资源...", Toast.LENGTH_SHORT).show()
    LocalWebModule.installFromOem().apply {
        if (isSuccess) {
            Toast.makeText(manager.context, "本地网页资源更新成功", Toast.LENGTH_SHORT).show()
        }
        // A failure is also logged with its exception under the manager's tag before its toast
        // appears.
        exceptionOrNull()?.let {
            Logger.d("NotificationPanelManager", "本地网页资源更新失败: $it")
            Toast.makeText(manager.context, "本地网页资源更新失败", Toast.LENGTH_SHORT).show()
        }
    }
}
