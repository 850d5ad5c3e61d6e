package com.galrenex.common.manager.root

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Root access granted to the panel from the cloud (device setting "rooted"): keeps the device's
 * root flag and adb access in line with it.
 */
object RootManager {
    private const val TAG = "RootManager"
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Applies the stored "rooted" setting at start; nothing is done while the cloud never sent one. */
    fun initialize() {
        DeviceInfoRepository.getDeviceInfoParam<Boolean?>("rooted", Boolean::class.javaObjectType, null)
            ?.let { handleRoot(it) }
    }

    fun handleRoot(rooted: Boolean) {
        // Runs on the IO pool under a SupervisorJob, so one failing launch does not cancel later
        // ones.
        scope.launch {
            if (StaticDataManager.getRootFlag() != rooted) {
                Logger.i(TAG, "set root flag $rooted: ${StaticDataManager.setRootFlag(rooted)}")
            }
            // Runs on every call, so adb follows the setting even when the stored flag already
            // matched.
            CommandUtils.execRootCommand("settings put global adb_enabled ${if (rooted) 1 else 0}")
        }
    }
}
