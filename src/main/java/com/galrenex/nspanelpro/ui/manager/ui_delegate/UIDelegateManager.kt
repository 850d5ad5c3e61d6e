/*
 * Installs the app's implementations of the common UI and notification delegates and the local web
 * icon and common providers, all built from one Context.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import com.galrenex.common.manager.notify.NotifyUIDelegateManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.LocalWebModule

object UIDelegateManager {

    private const val TAG = "UIDelegateManager"

    /**
     * Should run before any code that reads these delegates or providers, because until then they
     * hold whatever values they had beforehand.
     */
    fun initialize(context: Context) {
        CommonUIDelegateManager.setDelegate(CommonUIDelegateImpl(context))
        NotifyUIDelegateManager.delegate = NotifyUIDelegateImpl(context)

        LocalWebModule.iconProvider = LocalWebIconProvider(context)
        LocalWebModule.commonProvider = LocalWebCommonProvider(context)
    }
}
