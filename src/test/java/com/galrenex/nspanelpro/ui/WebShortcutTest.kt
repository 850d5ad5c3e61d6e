/*
 * Switches automatic discovery on the web shortcut page while ServiceManager.webSocketService is a
 * proxy. The proxy answers reportDeviceMessage with a JSON object that has no "error" field. The
 * stored choice must flip, and nothing may reach the test thread's uncaught exception handler. The
 * handler and the service are restored in finally.
 */
package com.galrenex.nspanelpro.ui

import android.view.View
import com.galrenex.common.repository.web_shortcut.WebShortcutRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.ui.toplayer.web_shortcut.WebShortcutActivity
import com.veltaFen.R
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The web shortcut page: switching automatic discovery stores the choice and reports it to the cloud. */
@RunWith(RobolectricTestRunner::class)
class WebShortcutTest : BehindGate() {
    @Test
    fun discoverySwitchSurvivesAReplyWithoutAnErrorField() {
        // the cloud's reply to the report carries no "error" field
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, _ ->
            if (method.name == "reportDeviceMessage") JSONObject().put("reason", "ok") else null
        } as IWebSocketService
        val crashes = mutableListOf<Throwable>()
        val main = Thread.currentThread()
        val before = main.uncaughtExceptionHandler
        // Collects exceptions thrown on the test thread, which also runs Robolectric's main
        // looper. A crash while handling the reply then shows up as a non-empty list.
        main.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            val page = Robolectric.buildActivity(WebShortcutActivity::class.java).setup().get()
            val was = WebShortcutRepository.getAutoSearchWebShortcut()
            page.findViewById<View>(R.id.switchDiscovery).performClick()
            // The stored value must become the opposite of what it was before the tap.
            waitUntil("choice stored") { WebShortcutRepository.getAutoSearchWebShortcut() == !was }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            main.uncaughtExceptionHandler = before
            ServiceManager.webSocketService = null
        }
    }
}
