/*
 * Walks the thermostat system wizard in ThermostatSystemEditActivity. The wizard is built with no
 * extras and waits for the overview fragment. It moves to the unit step, picks Fahrenheit and
 * confirms through the nav bar, then expects the overview again showing °F. A second test presses
 * back on the first page and expects the activity to finish.
 */
package com.galrenex.nspanelpro.ui

import android.view.View
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemOverviewFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempUnitFragment
import com.veltaFen.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The thermostat system wizard: a new system's overview, the unit step, and back to the overview showing the choice. */
@RunWith(RobolectricTestRunner::class)
class ThermostatWizardTest : BehindGate() {
    @Test
    fun newSystemTakesTheChosenUnit() {
        // launchForCreate's intent: no system id, the create mode being the default
        val wizard = Robolectric.buildActivity(ThermostatSystemEditActivity::class.java).setup().get()
        // Re-read on every call, because fragment transactions replace whatever sits in
        // fragment_container.
        fun shown() = wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)

        waitUntil("overview") { shown() is ThermostatSystemOverviewFragment && shown()?.view != null }
        wizard.findViewById<View>(R.id.tempUnitItem).tap()
        waitUntil("unit step") { shown() is ThermostatSystemTempUnitFragment && shown()?.view != null }
        wizard.findViewById<View>(R.id.btnFahrenheit).tap()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the nav bar ignores taps within its debounce time of the panel's start
        // The nav bar's right action is either a text or an icon layout. The visible one is
        // clicked, and first throws if neither is shown.
        listOf(R.id.tvNavRightText, R.id.btnNavRightIconLayout).map { shown()!!.requireView().findViewById<View>(it) }
            .first { it.isShown }.performClick()

        // Passes only when the overview is back and "°F" is among its texts.
        waitUntil("overview with °F") { shown() is ThermostatSystemOverviewFragment && shown()?.view?.let { "°F" in texts(it) } == true }
    }

    @Test
    fun backOnTheFirstPageClosesTheWizard() {
        val wizard = Robolectric.buildActivity(ThermostatSystemEditActivity::class.java).setup().get()
        waitUntil("overview") { wizard.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view != null }
        // On the first page, back must finish the activity rather than pop to an empty container.
        wizard.onBackPressed()
        waitUntil("wizard closed, not a blank page") { wizard.isFinishing }
    }
}
