package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.toplayer.settingsFragment.AboutSettingFragment.OTAStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查 OTA 更新(点击刷新触发)
 */
suspend fun checkOtaOnRefresh(fragment: AboutSettingFragment, context: Context) {
    // Marks the state as checking before the service call so observers of otaStatusFlow can
    // reflect it while the call runs.
    try {
        Logger.d("AboutSettingFragment", "开始ota检查")
        GlobalLoading.show(context)

        fragment.otaStatusFlow.value = OTAStatus.CheckOTA()
        // A missing otaService yields null, which is still passed on to handleOtaRefreshResult. A
        // call that throws counts as null too, so the failure is shown and the loading dismissed.
        val result = try {
            ServiceManager.otaService?.checkUpdate()
        } catch (e: Exception) {
            Logger.e("AboutSettingFragment", "ota检查失败: $e")
            null
        }

        Logger.d("AboutSettingFragment", "ota检查完成： $result")
        GlobalLoading.dismiss()
        // The result is shown on the main thread because it touches the UI.
        withContext(Dispatchers.Main) {
            handleOtaRefreshResult(result, fragment, context)
        }
    } catch (e: Exception) {
        Logger.e("AboutSettingFragment", "ota检查失败: $e")
    }
}
