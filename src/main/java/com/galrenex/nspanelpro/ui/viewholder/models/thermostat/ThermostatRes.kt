/*
 * Supplies the drawable and layout ids for the thermostat UI, mostly as pairs of icon and
 * background ids keyed by power state or trigger mode. Screen-size variants are picked through
 * VersionUtils.inchHandler once, when the object first initializes, with a default map used if the
 * handler returns null. Only historyChartLayoutId redoes its choice on every read.
 */
package com.galrenex.nspanelpro.ui.viewholder.models.thermostat

import com.galrenex.common.repository.thermostat.TCTriggerType
import com.galrenex.common.repository.thermostat.TemperaturePreference
import com.galrenex.common.utils.VersionUtils
import com.veltaFen.R

object ThermostatRes {
    /**
     * Key true selects the tc_ic_power_off pair and false the tc_ic_power_on pair; each Pair holds
     * the icon first and its background second.
     */
    val defaultPowerResMap: Map<Boolean, Pair<Int, Int>> =
        mapOf(
            true to Pair(
                R.drawable.tc_ic_power_off,
                R.drawable.tc_ic_power_off_bg
            ),
            false to Pair(R.drawable.tc_ic_power_on, R.drawable.tc_ic_power_on_bg)
        )

    /**
     * Both size handlers and the null fallback give defaultPowerResMap, so this holds the same map
     * on any screen.
     */
    val powerResMap: Map<Boolean, Pair<Int, Int>> =
        VersionUtils.inchHandler(
            handle4Inch = {
                defaultPowerResMap
            },
            handle47Inch = {
                defaultPowerResMap
            }
        ) ?: defaultPowerResMap

    /**
     * Keys mix TCTriggerType constants with the string "default", hence the Map<out Any, ...>
     * type. The "on" drawables go to "auto" under AUTO, to "manual" under MANUAL, and to neither
     * under "default". For example, [TCTriggerType.MANUAL]["auto"] is the tc_ic_auto_off pair.
     */
    val defaultModeResMap: Map<out Any, Map<String, Pair<Int, Int>>> =
        mapOf(
            TCTriggerType.AUTO to mapOf(
                "auto" to Pair(
                    R.drawable.tc_ic_auto_on,
                    R.drawable.tc_ic_auto_on_bg
                ),
                "manual" to Pair(
                    R.drawable.tc_ic_manual_off,
                    R.drawable.tc_ic_manual_off_bg
                )
            ),
            TCTriggerType.MANUAL to mapOf(
                "auto" to Pair(
                    R.drawable.tc_ic_auto_off,
                    R.drawable.tc_ic_auto_off_bg
                ),
                "manual" to Pair(
                    R.drawable.tc_ic_manual_on,
                    R.drawable.tc_ic_manual_on_bg
                )
            ),
            "default" to mapOf(
                "auto" to Pair(
                    R.drawable.tc_ic_auto_off,
                    R.drawable.tc_ic_auto_off_bg
                ),
                "manual" to Pair(
                    R.drawable.tc_ic_manual_off,
                    R.drawable.tc_ic_manual_off_bg

                )
            )
        )

    /**
     * Must stay below defaultModeResMap: object properties initialize top to bottom, and the
     * second handler and the fallback read it.
     */
    val modeResMap: Map<out Any, Map<String, Pair<Int, Int>>> =
        VersionUtils.inchHandler({
            // Same keys and icons as defaultModeResMap, but every background uses its _4inch
            // drawable.
            mapOf(
                TCTriggerType.AUTO to mapOf(
                    "auto" to Pair(
                        R.drawable.tc_ic_auto_on,
                        R.drawable.tc_ic_auto_on_bg_4inch
                    ),
                    "manual" to Pair(
                        R.drawable.tc_ic_manual_off,
                        R.drawable.tc_ic_manual_off_bg_4inch
                    )
                ),
                TCTriggerType.MANUAL to mapOf(
                    "auto" to Pair(
                        R.drawable.tc_ic_auto_off,
                        R.drawable.tc_ic_auto_off_bg_4inch
                    ),
                    "manual" to Pair(
                        R.drawable.tc_ic_manual_on,
                        R.drawable.tc_ic_manual_on_bg_4inch
                    )
                ),
                "default" to mapOf(
                    "auto" to Pair(
                        R.drawable.tc_ic_auto_off,
                        R.drawable.tc_ic_auto_off_bg_4inch
                    ),
                    "manual" to Pair(
                        R.drawable.tc_ic_manual_off,
                        R.drawable.tc_ic_manual_off_bg_4inch

                    )
                )
            )
        }, {
            defaultModeResMap
        }) ?: defaultModeResMap

    /**
     * The when has no else, so it must name every TemperaturePreference constant; a new constant
     * fails to compile until a branch is added here.
     */
    fun getIconFromTemperaturePreference(temperaturePreference: TemperaturePreference): Int {
        return when (temperaturePreference) {
            TemperaturePreference.COMFORT -> R.drawable.ic_tc_comfort
            TemperaturePreference.ENERGY -> R.drawable.ic_tc_energy
            TemperaturePreference.SLEEP -> R.drawable.ic_tc_sleep
            TemperaturePreference.HOME -> R.drawable.ic_tc_home
            TemperaturePreference.AWAY -> R.drawable.ic_tc_away
        }
    }

    /**
     * A getter rather than a stored value, so orientation is checked again on each read. The
     * 4.7-inch handler picks the landscape or portrait layout, and a null result falls back to the
     * landscape one.
     */
    val historyChartLayoutId: Int get() {
        return VersionUtils.inchHandler(
            handle4Inch = {
                R.layout.tc_history_chart
            },
            handle47Inch = {
                VersionUtils.orientationHandler(
                    handleLandscape = {
                        R.layout.tc_history_chart_land
                    },
                    handlePortrait = {
                        R.layout.tc_history_chart_portrait
                    }
                )

            }
        ) ?: R.layout.tc_history_chart_land
    }
}
