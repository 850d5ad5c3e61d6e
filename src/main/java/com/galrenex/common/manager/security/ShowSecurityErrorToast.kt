/*
 * Shows the security setting error toast through the common UI delegate and does nothing when no
 * delegate is set.
 */
package com.galrenex.common.manager.security

import com.galrenex.common.ui_delegate.CommonUIDelegateManager

internal class ShowSecurityErrorToast {
    operator fun invoke() {
        CommonUIDelegateManager.getDelegate()?.showSetSecurityErrorToast()
    }
}
