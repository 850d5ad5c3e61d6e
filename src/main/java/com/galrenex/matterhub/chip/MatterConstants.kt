package com.galrenex.matterhub.chip

import com.galrenex.matterhub.config.AttributeType
import com.galrenex.matterhub.config.ClusterType
import com.galrenex.matterhub.config.EventType

/**
 * Fixed cluster/attribute and cluster/event id pairs, built once from the config enums when the
 * object is first accessed.
 */
object MatterConstants {

    /**
     * Data classes, so two instances with the same ids compare equal and hash alike and can serve
     * as map keys.
     */
    data class ClusterAttribute(val clusterId: Long, val attributeId: Long)
    data class ClusterEvent(val clusterId: Long, val eventId: Long)

    // OnOff Cluster
    val onOffAttribute: ClusterAttribute = ClusterAttribute(
        ClusterType.ON_OFF.getValue(),
        AttributeType.ON_OFF.getValue()
    )

    // Level Control Cluster
    val levelBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.getValue(),
        AttributeType.BRIGHT.getValue(),
    )
    /**
     * Shares the Level cluster with the brightness attribute; only the attribute id differs, so
     * max and min travel with the current value.
     */
    val levelMaxBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.getValue(),
        AttributeType.MAX_BRIGHT.getValue()
    )
    /**
     * Lower bound paired with levelMaxBrightAttribute for the same cluster.
     */
    val levelMinBrightAttribute = ClusterAttribute(
        ClusterType.LEVEL.getValue(),
        AttributeType.MIN_BRIGHT.getValue()
    )

    // Color Control Cluster
    val colorControlHueAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.HUE.getValue()
    )
    /**
     * Same Color Control cluster as hue; the pair is distinguished only by attribute id.
     */
    val colorControlSaturationAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.SATURATION.getValue()
    )
    /**
     * Color temperature is in mireds, bounded by the max and min mireds attributes below.
     */
    val colorControlCTMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.COLOR_TEMPERATURE_MIREDS.getValue()
    )
    val colorControlCTMaxMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.COLOR_TEMPERATURE_MAX_MIREDS.getValue()
    )
    val colorControlCTMinMiredsAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.COLOR_TEMPERATURE_MIN_MIREDS.getValue()
    )
    /**
     * CurrentX and CurrentY are read together as one coordinate pair.
     */
    val colorControlCurrentXAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.CURRENT_X.getValue()
    )
    val colorControlCurrentYAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.CURRENT_Y.getValue()
    )
    /**
     * The color mode read here tells which of hue/saturation, XY or mireds is in effect.
     */
    val colorControlColorModeAttribute = ClusterAttribute(
        ClusterType.COLOR_CONTROL.getValue(),
        AttributeType.COLOR_MODE.getValue()
    )

    // Descriptor Cluster
    val descriptorPartsListAttribute = ClusterAttribute(
        ClusterType.DESCRIPTOR.getValue(),
        AttributeType.PARTS_LIST.getValue()
    )

    // Basic Information Cluster
    val basicInfoReachableAttribute = ClusterAttribute(
        ClusterType.BASIC_INFORMATION.getValue(),
        AttributeType.REACHABLE.getValue()
    )

    // Temperature Measurement Cluster
    val temperatureMeasuredValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.getValue(),
        AttributeType.MEASURED_VALUE.getValue()
    )
    /**
     * Temperature, humidity and illuminance reuse the same MEASURED_VALUE, MAX and MIN attribute
     * ids; only the cluster id tells them apart.
     */
    val temperatureMaxMeasuredValueValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.getValue(),
        AttributeType.MAX_MEASURED_VALUE.getValue()
    )
    val temperatureMinMeasuredValueValueAttribute = ClusterAttribute(
        ClusterType.TEMPERATURE_MEASUREMENT.getValue(),
        AttributeType.MIN_MEASURED_VALUE.getValue()
    )

    // Relative Humidity Measurement Cluster
    val relativeHumidityMeasuredValueAttribute = ClusterAttribute(
        ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.getValue(),
        AttributeType.MEASURED_VALUE.getValue()
    )
    /**
     * Same attribute id as the temperature bound above, under the humidity cluster.
     */
    val relativeHumidityMaxMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.getValue(),
            AttributeType.MAX_MEASURED_VALUE.getValue()
        )
    /**
     * Same attribute id as the temperature minimum, under the humidity cluster.
     */
    val relativeHumidityMinMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.getValue(),
            AttributeType.MIN_MEASURED_VALUE.getValue()
        )

    // Boolean State Cluster
    val booleanStateValueAttribute = ClusterAttribute(
        ClusterType.BOOLEAN_STATE.getValue(),
        AttributeType.STATE_VALUE.getValue()
    )

    // Occupancy Sensing Cluster
    val occupancySensingAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.getValue(),
        AttributeType.OCCUPANCY.getValue()
    )

    /**
     * Both the sensing type and its bitmap form live in the occupancy cluster.
     */
    val occupancySensingTypeAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.getValue(),
        AttributeType.OCCUPANCY_SENSING_TYPE.getValue()
    )
    val occupancySensingTypeBitmapAttribute = ClusterAttribute(
        ClusterType.OCCUPANCY_SENSING.getValue(),
        AttributeType.OCCUPANCY_SENSING_TYPE_BITMAP.getValue()
    )

    // Illuminance Measurement Cluster
    val illuminanceMeasuredValueAttribute = ClusterAttribute(
        ClusterType.ILLUMINANCE_MEASUREMENT.getValue(),
        AttributeType.MEASURED_VALUE.getValue()
    )
    /**
     * Illuminance bounds share attribute ids with the other measurement clusters.
     */
    val illuminanceMaxMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.getValue(),
            AttributeType.MAX_MEASURED_VALUE.getValue()
        )
    val illuminanceMinMeasuredValueValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.getValue(),
            AttributeType.MIN_MEASURED_VALUE.getValue()
        )
    /**
     * Only illuminance carries a light sensor type attribute here.
     */
    val illuminanceLightSensorTypeValueAttribute =
        ClusterAttribute(
            ClusterType.ILLUMINANCE_MEASUREMENT.getValue(),
            AttributeType.LIGHT_SENSOR_TYPE.getValue()
        )

    // Switch Cluster
    val switchNumberOfPositionsAttribute = ClusterAttribute(
        ClusterType.SWITCH.getValue(),
        AttributeType.NUMBER_OF_POSITIONS.getValue()
    )

    /**
     * The current position is read against the number of positions defined above.
     */
    val switchCurrentPositionAttribute = ClusterAttribute(
        ClusterType.SWITCH.getValue(),
        AttributeType.CURRENT_POSITION.getValue()
    )

    /**
     * Upper limit for the presses counted by the multi-press events below.
     */
    val switchMultiPressMaxAttribute = ClusterAttribute(
        ClusterType.SWITCH.getValue(),
        AttributeType.MULTI_PRESS_MAX.getValue()
    )

    /**
     * Switch events use event ids, not attribute ids, hence ClusterEvent.
     */
    val switchLatchedEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.SWITCH_LATCHED.getValue()
    )

    /**
     * Initial press starts the press sequences that the release events below end.
     */
    val switchInitialPressEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.INITIAL_PRESS.getValue()
    )

    /**
     * Long press is followed by the long release event.
     */
    val switchLongPressEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.LONG_PRESS.getValue()
    )

    /**
     * Short release ends a press that did not become long.
     */
    val switchShortReleaseEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.SHORT_RELEASE.getValue()
    )

    val switchLongReleaseEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.LONG_RELEASE.getValue()
    )

    /**
     * Ongoing and complete multi-press events both count toward the multi-press max.
     */
    val switchMultiPressOngoingEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.MULTI_PRESS_ONGOING.getValue()
    )

    val switchMultiPressCompleteEvent = ClusterEvent(
        ClusterType.SWITCH.getValue(),
        EventType.MULTI_PRESS_COMPLETE.getValue()
    )
}
