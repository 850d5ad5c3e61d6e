/*
 * Defines fixed cluster/attribute and cluster/event id pairs for the Matter clusters this app
 * reads, as named constants built from the enum values of ClusterType, AttributeType and
 * EventType. Each constant pairs a cluster value with an attribute or event value, so one
 * attribute type reused across clusters becomes a distinct key only through its cluster id.
 */
package com.galrenex.matterhub.chip

import com.galrenex.matterhub.config.AttributeType
import com.galrenex.matterhub.config.ClusterType
import com.galrenex.matterhub.config.EventType

object MatterConstants {

    /**
     * Being a data class, two instances with the same ids are equal and hash alike, so a pair
     * built elsewhere from raw ids matches these constants.
     */
    data class ClusterAttribute(val clusterId: Long, val attributeId: Long)
    /**
     * Same value equality as ClusterAttribute, but the second id is an event id, not an attribute
     * id.
     */
    data class ClusterEvent(val clusterId: Long, val eventId: Long)

    // OnOff Cluster
    val onOffAttribute: ClusterAttribute = ClusterAttribute(
        ClusterType.ON_OFF.value,
        AttributeType.ON_OFF.value
    )

    // Level Control Cluster
    val levelBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.value,
        AttributeType.BRIGHT.value,
    )
    /**
     * Shares the level cluster id with the brightness constant above and differs only in the
     * attribute id.
     */
    val levelMaxBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.value,
        AttributeType.MAX_BRIGHT.value
    )
    /**
     * Pairs with the maximum above to give the limits for the brightness level.
     */
    val levelMinBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.value,
        AttributeType.MIN_BRIGHT.value
    )

    // Color Control Cluster
    val colorControlHueAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.HUE.value
    )
    /**
     * Read together with hue, both in the color control cluster.
     */
    val colorControlSaturationAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.SATURATION.value
    )
    /**
     * Color temperature in the color control cluster is expressed in mireds, with the maximum and
     * minimum constants below giving its limits.
     */
    val colorControlCTMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.COLOR_TEMPERATURE_MIREDS.value
    )
    val colorControlCTMaxMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.COLOR_TEMPERATURE_MAX_MIREDS.value
    )
    val colorControlCTMinMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.COLOR_TEMPERATURE_MIN_MIREDS.value
    )
    /**
     * Read together with the Y constant below to give one color point.
     */
    val colorControlCurrentXAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.CURRENT_X.value
    )
    val colorControlCurrentYAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.CURRENT_Y.value
    )
    /**
     * Only the attribute id differs from the other color control constants, so it is told apart
     * from them by attribute alone.
     */
    val colorControlColorModeAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.value,
        AttributeType.COLOR_MODE.value
    )

    // Descriptor Cluster
    val descriptorPartsListAttribute = ClusterAttribute(
        ClusterType.DESCRIPTOR.value,
        AttributeType.PARTS_LIST.value
    )

    // Basic Information Cluster
    val basicInfoReachableAttribute = ClusterAttribute(
        ClusterType.BASIC_INFORMATION.value,
        AttributeType.REACHABLE.value
    )

    // Temperature Measurement Cluster
    val temperatureMeasuredValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.value,
        AttributeType.MEASURED_VALUE.value
    )
    /**
     * Uses the same MAX_MEASURED_VALUE attribute type as the humidity and illuminance maximums;
     * only the cluster id differs.
     */
    val temperatureMaxMeasuredValueValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.value,
        AttributeType.MAX_MEASURED_VALUE.value
    )
    /**
     * Pairs with the maximum above to give the temperature limits.
     */
    val temperatureMinMeasuredValueValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.value,
        AttributeType.MIN_MEASURED_VALUE.value
    )

    // Relative Humidity Measurement Cluster
    val relativeHumidityMeasuredValueAttribute = ClusterAttribute(
        ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value,
        AttributeType.MEASURED_VALUE.value
    )
    /**
     * Equals the temperature maximum in attribute id, so comparing attribute id alone would mix
     * the two up.
     */
    val relativeHumidityMaxMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value,
            AttributeType.MAX_MEASURED_VALUE.value
        )
    val relativeHumidityMinMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value,
            AttributeType.MIN_MEASURED_VALUE.value
        )

    // Boolean State Cluster
    val booleanStateValueAttribute = ClusterAttribute(
        ClusterType.BOOLEAN_STATE.value,
        AttributeType.STATE_VALUE.value
    )

    // Occupancy Sensing Cluster
    val occupancySensingAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.value,
        AttributeType.OCCUPANCY.value
    )

    /**
     * Shares the occupancy sensing cluster id with the two constants beside it and differs only in
     * the attribute id.
     */
    val occupancySensingTypeAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.value,
        AttributeType.OCCUPANCY_SENSING_TYPE.value
    )
    /**
     * Paired with the type constant above; only the attribute id tells them apart.
     */
    val occupancySensingTypeBitmapAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.value,
        AttributeType.OCCUPANCY_SENSING_TYPE_BITMAP.value
    )

    // Illuminance Measurement Cluster
    val illuminanceMeasuredValueAttribute = ClusterAttribute(
        ClusterType.ILLUMINANCE_MEASUREMENT.value,
        AttributeType.MEASURED_VALUE.value
    )
    /**
     * Same attribute type as the temperature and humidity maximums, separated only by the
     * illuminance cluster id.
     */
    val illuminanceMaxMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.value,
            AttributeType.MAX_MEASURED_VALUE.value
        )
    val illuminanceMinMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.value,
            AttributeType.MIN_MEASURED_VALUE.value
        )
    /**
     * The only constant here built from LIGHT_SENSOR_TYPE.
     */
    val illuminanceLightSensorTypeValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.value,
            AttributeType.LIGHT_SENSOR_TYPE.value
        )

    // Switch Cluster
    val switchNumberOfPositionsAttribute = ClusterAttribute(
        ClusterType.SWITCH.value,
        AttributeType.NUMBER_OF_POSITIONS.value
    )

    /**
     * Read together with the position count above, both in the switch cluster.
     */
    val switchCurrentPositionAttribute = ClusterAttribute(
        ClusterType.SWITCH.value,
        AttributeType.CURRENT_POSITION.value
    )

    val switchMultiPressMaxAttribute = ClusterAttribute(
        ClusterType.SWITCH.value,
        AttributeType.MULTI_PRESS_MAX.value
    )

    /**
     * The switch cluster is the only one here with event constants; each one below pairs its
     * cluster id with a different EventType value.
     */
    val switchLatchedEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.SWITCH_LATCHED.value
    )

    /**
     * Uses ClusterEvent, so it holds an event id where the attribute constants hold an attribute
     * id.
     */
    val switchInitialPressEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.INITIAL_PRESS.value
    )

    val switchLongPressEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.LONG_PRESS.value
    )

    val switchShortReleaseEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.SHORT_RELEASE.value
    )

    val switchLongReleaseEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.LONG_RELEASE.value
    )

    /**
     * Relates to the multi-press maximum attribute above in name, but as an event its id comes
     * from EventType.
     */
    val switchMultiPressOngoingEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.MULTI_PRESS_ONGOING.value
    )

    /**
     * Last of the switch event constants, differing from the others only in its event id.
     */
    val switchMultiPressCompleteEvent = ClusterEvent(
        ClusterType.SWITCH.value,
        EventType.MULTI_PRESS_COMPLETE.value
    )
}
