/*
 * Holds the last known attribute state for one endpoint and one cluster, with one subclass per
 * cluster kind. Each subclass defaults clusterId to a ClusterType value and passes clusterId and
 * endpointValue up to the sealed base, so code can switch exhaustively over the subtypes. Fields
 * declared val are fixed at construction, and fields declared var can be updated in place. Data
 * class equality and copy cover every constructor field.
 */
package com.galrenex.matterhub.chip.data

import com.galrenex.matterhub.config.ClusterType

/**
 * The subclasses override both properties in their own constructors, so the value seen through
 * either the base or the subclass reference is whatever the caller passed, or the subclass
 * default.
 */
sealed class GalreNexProtocolData(
    open val clusterId: Long,
    open val endpointValue: Int,
) {
    /**
     * Only the on/off value can change after construction; index and length stay as constructed.
     */
    data class SwitchGalreNexProtocol(
        override val clusterId: Long = ClusterType.ON_OFF.value,
        override val endpointValue: Int,
        val index: Int,
        val length: Int,
        var value: Boolean,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * colorMode selects which attribute group is current, so with colorMode 2 the
     * colorTemperatureMireds value applies; colorControlClusterFeatures is fixed while every other
     * field can change.
     */
    data class ColorControlGalreNexProtocol(
        override val clusterId: Long = ClusterType.COLOR_CONTROL.value,
        override val endpointValue: Int,
        var colorMode: Long, // 0-CurrentHueAndCurrentSaturation, 1-CurrentXAndCurrentY, 2-ColorTemperatureMireds
        val colorControlClusterFeatures: Long, // bitmap32(hs,xy,ct)
        var colorTempPhysicalMinMireds: Long,
        var colorTempPhysicalMaxMireds: Long,
        var colorTemperatureMireds: Long,
        var currentX: Long,
        var currentY: Long,
        var currentHue: Long,
        var currentSaturation: Long,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * feature, min and max are fixed, and nothing here keeps value within min..max.
     */
    data class LevelGalreNexProtocol(
        override val clusterId: Long = ClusterType.LEVEL.value,
        override val endpointValue: Int,
        val feature: Long,
        var value: Long,
        val min: Long,
        val max: Long,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * value is mutable, while min and max stay as constructed and are not enforced.
     */
    data class RelativeHumidityMeasurementGalreNexProtocol(
        override val clusterId: Long = ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value,
        override val endpointValue: Int,
        var value: Long,
        val min: Long,
        val max: Long,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * Same shape as the humidity record: min and max are fixed and value is unchecked against
     * them.
     */
    data class TemperatureMeasurementGalreNexProtocol(
        override val clusterId: Long = ClusterType.TEMPERATURE_MEASUREMENT.value,
        override val endpointValue: Int,
        var value: Long,
        val min: Long,
        val max: Long,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * clusterId defaults to illuminance measurement, and trigTime stays null until a caller sets
     * it.
     */
    data class IlluminanceMeasurementOccupancySensingGalreNexProtocol(
        override val clusterId: Long = ClusterType.ILLUMINANCE_MEASUREMENT.value,
        override val endpointValue: Int,
        var lightSensorType: Long,
        var lightSensorMinMeasuredValue: Long,
        var lightSensorMaxMeasuredValue: Long,
        var value: Long,
        var trigTime: Long? = null,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * trigTime starts as null unless it is given at construction.
     */
    data class OccupancySensingGalreNexProtocol(
        override val clusterId: Long = ClusterType.OCCUPANCY_SENSING.value,
        override val endpointValue: Int,
        var occupancySensorType: Long,
        var occupancySensorTypeBitmap: Long,
        var value: Long,
        var trigTime: Long? = null,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * trigTime is nullable and defaults to null.
     */
    data class BooleanStateGalreNexProtocol(
        override val clusterId: Long = ClusterType.BOOLEAN_STATE.value,
        override val endpointValue: Int,
        var value: Boolean,
        var trigTime: Long? = null
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * The read-only List is replaced as a whole through the var, not changed element by element.
     */
    data class DescriptorPartsListGalreNexProtocol(
        override val clusterId: Long = ClusterType.DESCRIPTOR.value,
        override val endpointValue: Int,
        var value: List<Int>,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    data class BasicInfoReachableGalreNexProtocol(
        override val clusterId: Long = ClusterType.BASIC_INFORMATION.value,
        override val endpointValue: Int,
        var value: Boolean,
    ) : GalreNexProtocolData(clusterId, endpointValue)

    /**
     * Only multiPressMax is fixed; actionPosition, event, trigTime and pressesCounted start as
     * null until set.
     */
    data class WirelessSwitchGalreNexProtocol(
        override val clusterId: Long = ClusterType.SWITCH.value,
        override val endpointValue: Int,
        var feature: Long,
        var numberOfPositions: Long,
        val multiPressMax: Long,
        var actionPosition: Long? = null,
        var event: Long? = null,
        var trigTime: Long? = null,
        var pressesCounted: Long? = null,
    ) : GalreNexProtocolData(clusterId, endpointValue)
}
