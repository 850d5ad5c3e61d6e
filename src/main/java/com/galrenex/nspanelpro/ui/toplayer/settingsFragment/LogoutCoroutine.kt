/*
 * Logs the user out by clearing the family id and login flag, switching to the guest default
 * theme, wiping the user and device repositories and the device status, and then showing a success
 * toast.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogoutCoroutine(
    private val fragment: AboutSettingFragment
) {
    suspend fun run() {
        // All clearing runs on the IO dispatcher, and the toast appears only after it finishes. An
        // exception in any step skips the toast.
        withContext(Dispatchers.IO) {
            SecureConfigManager.putString("NS_PANEL_PRO_FAMILY_ID", "")
            ThemeRepository.hasBeenInitTheme = false
            // 初始化游客模式默认主题
            ThemeRepository.initGuestDefaultTheme(fragment.requireContext())
            SecureConfigManager.putBoolean("IS_LOGGED_IN", false)
            UserRepository.getInstance(fragment.requireContext()).clearUserInfo()
            DeviceRepository.getInstance(fragment.requireContext()).clearAllDevices()
            DeviceStatusManager.cleanup()
        }
        GlobalToasty.getInstance(fragment.requireActivity()).showSuccess("退出登录成功!")
    }
}
