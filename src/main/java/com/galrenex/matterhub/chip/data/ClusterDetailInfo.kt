/*
 * Holds snapshots of cluster attributes as one immutable data class per cluster kind, all under
 * one sealed base, so a `when` over ClusterDetailInfo can cover every kind without an else branch.
 * Each subclass takes its default clusterId from the matching ClusterType entry and gives every
 * attribute a default value.
 */
package com.galrenex.matterhub.chip.data

import com.galrenex.matterhub.config.ClusterType

/**
 * clusterId is open so each subclass can override it with its own default, and the base gets the
 * same value through its constructor parameter.
 */
sealed class ClusterDetailInfo(
    open val clusterId: Long,
) {
    /**
     * Most fields are nullable but default to non-null values, so null appears only when a caller
     * passes it explicitly.
     */
    data class OccupancySensingClusterDetailInfo(
        override val clusterId: Long = ClusterType.OCCUPANCY_SENSING.value,
        val occupancyValue: Long? = 0,
        val occupancySensorType: Long? = 0,
        val occupancySensorTypeBitmap: Long? = 0,
    ) : ClusterDetailInfo(clusterId)

    /**
     * value is the only non-nullable attribute here, while min and max can still be null.
     */
    data class IlluminanceMeasurementClusterDetailInfo(
        override val clusterId: Long = ClusterType.ILLUMINANCE_MEASUREMENT.value,
        val lightSensorType: Long? = 0,
        val value: Long = 0,
        val min: Long? = 0,
        val max: Long? = 65534,
    ) : ClusterDetailInfo(clusterId)

    /**
     * value defaults to the same number as min, so a new instance starts at the bottom of its
     * range.
     */
    data class TemperatureMeasurementClusterDetailInfo(
        override val clusterId: Long = ClusterType.TEMPERATURE_MEASUREMENT.value,
        val min: Long? = -27315,
        val max: Long? = 32767,
        val value: Long? = -27315,
    ) : ClusterDetailInfo(clusterId)

    data class RelativeHumidityMeasurementClusterDetailInfo(
        override val clusterId: Long = ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value,
        val min: Long? = 0,
        val max: Long? = 10000,
        val value: Long? = 0,
    ) : ClusterDetailInfo(clusterId)

    data class OnOffClusterDetailInfo(
        override val clusterId: Long = ClusterType.ON_OFF.value,
        val status: Boolean? = false,
    ) : ClusterDetailInfo(clusterId)

    data class BridgedDeviceBasicInfoClusterDetailInfo(
        override val clusterId: Long = ClusterType.BASIC_INFORMATION.value,
        val reachable: Boolean? = false,
    ) : ClusterDetailInfo(clusterId)

    data class ColorControlClusterDetailInfo(
        override val clusterId: Long = ClusterType.COLOR_CONTROL.value,
        val feature: Long? = 31,
        val min: Long? = 0,
        val max: Long? = 0,
        val value: Long? = 0,
        val mode: Long? = 0,
        val currentX: Long? = 0,
        val currentY: Long? = 0,
        val currentHue: Long? = 0,
        val currentSaturation: Long? = 0,
    ) : ClusterDetailInfo(clusterId)

    /**
     * The default level of 1 lies inside the default range of 0 to 254.
     */
    data class LevelClusterDetailInfo(
        override val clusterId: Long = ClusterType.LEVEL.value,
        val feature: Long? = 7,
        val level: Long? = 1,
        val min: Long? = 0,
        val max: Long? = 254,
    ) : ClusterDetailInfo(clusterId)

    data class BooleanStateClusterDetailInfo(
        override val clusterId: Long = ClusterType.BOOLEAN_STATE.value,
        val status: Boolean? = false
    ) : ClusterDetailInfo(clusterId)

    /**
     * Generated equals compares every field, clusterId included, so two instances that differ only
     * in clusterId are not equal.
     */
    data class SwitchClusterDetailInfo(
        override val clusterId: Long = ClusterType.SWITCH.value,
        val feature: Long? = 31,
        val numberOfPositions: Long? = 2,
        val multiPressMax: Long? = 2,
    ) : ClusterDetailInfo(clusterId)
}
