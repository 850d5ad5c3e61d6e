/*
 * Reports the Termux environment as ready only when the bridge index.js file exists and the stored
 * ready flag is true; the file is checked first.
 */
package com.galrenex.termux

import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.CommandUtils

object TermuxUtils {

    suspend fun hasTermuxEnv(): Boolean {
        val hasZ2mIndex =
            CommandUtils.isFileOrDirExists("/data/data/com.termux/files/usr/z2m/bridge-cube/dist/index.js")
        if (!hasZ2mIndex) return false
        return SecureConfigManager.getBoolean(ConfigConstants.HAS_READY_TERMUX_ENV)
    }
}
