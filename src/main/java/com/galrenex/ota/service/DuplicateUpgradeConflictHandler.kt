/*
 * Handles an install conflict by setting the shared flag to true and showing the upgrading toast
 * through the UI delegate, if one exists.
 */
package com.galrenex.ota.service

import com.galrenex.common.ota.OtaInstallExecutor.OtaInstallConflict
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import kotlin.jvm.internal.Ref

class DuplicateUpgradeConflictHandler(private val duplicated: Ref.BooleanRef) {
    suspend operator fun invoke(conflict: OtaInstallConflict) {
        when (conflict) {
            // Only AlreadyInstalling hides the loading indicator first, and every other conflict
            // skips that step.
            OtaInstallConflict.AlreadyInstalling -> {
                CommonUIDelegateManager.getDelegate()?.hideLoading()
            }

            else -> {}
        }
        duplicated.element = true
        CommonUIDelegateManager.getDelegate()?.showUpgradingToast()
    }
}
