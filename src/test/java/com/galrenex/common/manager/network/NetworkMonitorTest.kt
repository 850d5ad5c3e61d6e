package com.galrenex.common.manager.network

import android.content.Context
import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/** The panel counts as online while any network with internet is up, so losing Wi-Fi with Ethernet still up keeps it online. */
@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun onlineWhileAnyNetworkIsUp() {
        val context = RuntimeEnvironment.getApplication()
        NetworkMonitor.initialize(context)
        // single() fails unless initialize registered exactly one callback.
        val callback = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks.single()
        // Net ids 1 and 2 make two distinct networks.
        val wifi = ShadowNetwork.newInstance(1)
        val ethernet = ShadowNetwork.newInstance(2)
        val seen = mutableListOf<Boolean>()

        callback.onAvailable(wifi); seen += NetworkMonitor.isNetConnectedFlow.value
        // Ethernet comes up before Wi-Fi is lost, so one network is always up and the flag must
        // stay true.
        callback.onAvailable(ethernet); callback.onLost(wifi); seen += NetworkMonitor.isNetConnectedFlow.value
        // The flag turns false only when the last network is lost.
        callback.onLost(ethernet); seen += NetworkMonitor.isNetConnectedFlow.value

        assertEquals(listOf(true, true, false), seen)
    }
}
