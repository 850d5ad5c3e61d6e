/*
 * Runs the OTA install and, only when it reports success, dismisses the global loading and
 * re-checks the OTA status on the main thread.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.ota.OtaInstallExecutor
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 安装升级
 */
suspend fun installUpgrade(fragment: AboutSettingFragment) {
    OtaInstallExecutor.execute(
        "AboutSettingFragment"
    ) { success ->
        if(success == true) {
            // A false or null result skips both steps.
            withContext(Dispatchers.Main) {
                GlobalLoading.dismiss()
                fragment.checkOtaStatus()
            }
        }
    }
}
