package com.galrenex.common.manager.system_info

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import com.galrenex.common.manager.eventually
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The hourly CPU check reports the temperature to the cloud, then stays quiet for a day while the CPU is cool. */
@RunWith(RobolectricTestRunner::class)
class SystemInfoReportManagerTest {
    @Test
    fun cpuReportedOncePerDayWhenCool() {
        val context = RuntimeEnvironment.getApplication()
        val reported = CopyOnWriteArrayList<Any?>()
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, args ->
            if (method.name == "reportDeviceMessage") JSONObject().put("error", 0).also { reported += args[2] } else null
        } as IWebSocketService
        SystemInfoReportManager.initialize(context)
        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // initialize must have scheduled exactly one hourly repeating alarm; single fails if there
        // are none or several.
        val hourly = alarms.scheduledAlarms.single { it.interval == AlarmManager.INTERVAL_HOUR }

        // Sending the alarm's PendingIntent by hand and idling the main looper runs one hourly
        // check.
        hourly.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        // Other reports share the same call, so only payloads with cpuInfo are counted.
        fun cpuReports() = reported.filter { (it as Map<*, *>).containsKey("cpuInfo") }
        eventually { cpuReports().isNotEmpty() }
        // A second check at once must not report again while the CPU is cool. The sleep gives a
        // stray report time to arrive.
        hourly.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)

        assertEquals(1, cpuReports().size)
    }
}
