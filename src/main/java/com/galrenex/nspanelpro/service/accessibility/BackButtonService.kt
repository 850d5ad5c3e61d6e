package com.galrenex.nspanelpro.service.accessibility

import android.accessibilityservice.AccessibilityButtonController
import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.back_btn_service.BackButtonServiceManager
import com.galrenex.common.utils.CommandUtils

/**
 * Accessibility service behind the system's accessibility button: while another app is in front,
 * the button takes the panel back (GLOBAL_ACTION_BACK).
 */
class BackButtonService : AccessibilityService() {

    private val buttonCallback = object : AccessibilityButtonController.AccessibilityButtonCallback() {
        override fun onClicked(controller: AccessibilityButtonController) {
            performGlobalAction(GLOBAL_ACTION_BACK)
        }
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        // With the flag off, the service turns itself off as it connects, so an enabled settings
        // entry cannot keep it running; instance and isServiceRunning stay unset.
        if (!BackButtonServiceManager.getEnableAccessibilityButton()) {
            Logger.d(TAG, "accessibility button disabled, stopping")
            disableSelf()
            return
        }
        instance = this
        BackButtonServiceManager.isServiceRunning = true
        accessibilityButtonController.registerAccessibilityButtonCallback(buttonCallback)
        Logger.d(TAG, "onServiceConnected")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Undoes what onServiceConnected set, so isServiceRunning is false once the system lets go
        // of the service.
        accessibilityButtonController.unregisterAccessibilityButtonCallback(buttonCallback)
        instance = null
        BackButtonServiceManager.isServiceRunning = false
        Logger.d(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    companion object {
        private const val TAG = "BackButtonService"
        /**
         * Set only between connect and unbind, so closeBackButtonService reaches the running
         * service.
         */
        private var instance: BackButtonService? = null

        private fun component(context: Context): String =
            ComponentName(context, BackButtonService::class.java).flattenToString()

        /** Enables the service in the secure settings (root). */
        suspend fun startBackButtonService(context: Context) {
            // Replaces the whole enabled_accessibility_services value with this one component.
            // accessibility_enabled 1 has the system bind it.
            val result = CommandUtils.execRootCommand(
                """
                settings put secure enabled_accessibility_services ${component(context)}
                settings put secure accessibility_enabled 1
                """
            )
            Logger.d(TAG, "startBackButtonService: $result")
        }

        fun closeBackButtonService() {
            // Does nothing while the service is not connected; the secure settings stay as they
            // are.
            instance?.disableSelf()
        }

        /**
         * At start-up the launcher is in front: a service left enabled from before (it comes back
         * after a reboot) is switched off the way returning to the launcher does.
         */
        suspend fun checkBacKButtonService(context: Context) {
            val enabled = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ).orEmpty()
            Logger.d(TAG, "checkBackButtonService: $enabled")
            // Both settings are cleared together so the system unbinds the service, as a return to
            // the launcher does.
            if (enabled.contains(component(context))) {
                CommandUtils.execRootCommand(
                    """
                    settings put secure enabled_accessibility_services ""
                    settings put secure accessibility_enabled 0
                    """
                )
            }
        }
    }
}
