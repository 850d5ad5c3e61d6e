/*
 * Walks ThermostatSystemEditActivity through its fragments in R.id.fragment_container and checks
 * what each step shows. The activity is built with no extras, so it opens to create a system.
 * shown() reads the fragment in that container each time it is called, so each wait re-reads it
 * after a step replaces the fragment. The save step is taken by whichever of the nav bar's right
 * text or right icon is visible, after the main looper has run a second forward past the nav bar's
 * tap debounce. One test swaps in a thermostat service whose create call throws, and resets it to
 * null afterwards.
 */
package com.galrenex.nspanelpro.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.nspanelpro.models.ExecutionDeviceDraft
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemOverviewFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempUnitFragment
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The thermostat system wizard: a new system's overview, the unit step, and back to the overview showing the choice; a save that fails is shown. */
@RunWith(RobolectricTestRunner::class)
class ThermostatWizardTest : BehindGate() {
    @Test
    fun newSystemTakesTheChosenUnit() {
        // launchForCreate's intent: no system id, the create mode being the default
        val wizard = Robolectric.buildActivity(ThermostatSystemEditActivity::class.java).setup().get()
        // A local function, so each call looks the fragment up afresh.
        fun shown() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)

        // Both the type and a view are checked, since a fragment is in the container before its
        // view exists and the taps need the view.
        waitUntil("overview") { shown() is ThermostatSystemOverviewFragment && shown()?.view != null }
        wizard.findViewById<View>(R.id.tempUnitItem).tap()
        waitUntil("unit step") { shown() is ThermostatSystemTempUnitFragment && shown()?.view != null }
        wizard.findViewById<View>(R.id.btnFahrenheit).tap()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the nav bar ignores taps within its debounce time of the panel's start
        // first throws NoSuchElementException when neither control is shown, so a nav bar showing
        // neither fails here.
        listOf(R.id.tvNavRightText, R.id.btnNavRightIconLayout).map { shown()!!.requireView().findViewById<View>(it) }
            .first { it.isShown }.performClick()

        // The overview must be back and show the unit's symbol among its texts.
        waitUntil("overview with °F") { shown() is ThermostatSystemOverviewFragment && shown()?.view?.let { "°F" in texts(it) } == true }
    }

    @Test
    fun newSystemTheServiceDoesNotSaveIsShownAsFailed() {
        // the thermostat service takes no new system
        ServiceManager.thermostatSystemService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IThermostatSystemService::class.java)) { _, method, _ ->
            if (method.name == "createSystem") throw IllegalStateException("storage full") else null
        } as IThermostatSystemService
        try {
            val wizard = Robolectric.buildActivity(ThermostatSystemEditActivity::class.java).setup().get()
            fun shown() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)
            waitUntil("overview") { shown() is ThermostatSystemOverviewFragment && shown()?.view != null }

            // the wizard's steps done: a name, the boiler's relay and one room with its sensor
            val draft = ViewModelProvider(wizard)[ThermostatSystemEditViewModel::class.java]
            // The name and relay updates are suspend calls, and they run to completion here before
            // the room is added.
            runBlocking {
                draft.updateAndSaveName(wizard, "Home")
                draft.updateAndSaveExecutionDevice(wizard, ExecutionDeviceDraft("relay1", 0))
            }
            // startEditRoom with null begins a room not yet in the draft; the update below fills
            // it and finishEditRoom closes it.
            draft.startEditRoom(null)
            draft.updateEditingRoom { it.copy(name = "Hall", type = ThermostatRoomType.SensorVirtualSwitch, temperatureSourceDeviceId = "th1") }
            draft.finishEditRoom(true)

            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the nav bar ignores taps within its debounce time of the panel's start
            listOf(R.id.tvNavRightText, R.id.btnNavRightIconLayout).map { shown()!!.requireView().findViewById<View>(it) }
                .first { it.isShown }.performClick()

            val failed = wizard.getString(R.string.OPERATE_FAILED)
            // The failure is shown as a toast whose message view carries OPERATE_FAILED.
            waitUntil("failure shown") { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvMessage)?.text?.toString() == failed }
            // A failed save keeps the wizard open.
            assertFalse(wizard.isFinishing)
        } finally {
            ServiceManager.thermostatSystemService = null
        }
    }

    @Test
    fun backOnTheFirstPageClosesTheWizard() {
        val wizard = Robolectric.buildActivity(ThermostatSystemEditActivity::class.java).setup().get()
        waitUntil("overview") { wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view != null }
        wizard.onBackPressed()
        // The first page has nothing behind it, so back finishes the activity instead of leaving
        // an empty container.
        waitUntil("wizard closed, not a blank page") { wizard.isFinishing }
    }
}
