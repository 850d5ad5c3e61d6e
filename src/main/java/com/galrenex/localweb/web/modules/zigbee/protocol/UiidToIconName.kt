package com.galrenex.localweb.web.modules.zigbee.protocol

/** UIID → icon name。 */
val uiidToIconName: Map<Int, String> = mapOf(
    1009 to "switch_1", 7005 to "switch_1", 7020 to "switch_1", 7021 to "switch_1", 7022 to "switch_1", 7032 to "switch_1",
    7040 to "switch_2",
    1256 to "button_1", 7004 to "button_1", 7010 to "button_1", 7028 to "button_1", 7011 to "button_2", 2256 to "button_2", 7029 to "button_2",
    3256 to "button_3", 7012 to "button_3", 7030 to "button_3", 4256 to "button_4", 7013 to "button_4",
    1257 to "light", 7042 to "light", 1258 to "two_light", 1259 to "two_light", 7008 to "two_light", 1260 to "five_light", 3258 to "five_light", 7009 to "five_light",
    1514 to "curtain_1", 7006 to "curtain_1", 7015 to "curtain_1", 7034 to "curtain_2",
    1770 to "temperature_humidity_sensor_1", 7052 to "temperature_humidity_sensor_1", 7057 to "temperature_humidity_sensor_1",
    7014 to "temperature_humidity_sensor_2", 7033 to "temperature_humidity_sensor_2", 7038 to "temperature_humidity_sensor_2", 7043 to "temperature_humidity_sensor_3",
    7062 to "temperature_humidity_sensor_2", 7017 to "temperature_humidity_sensor_3", 7049 to "temperature_humidity_sensor_3", 7059 to "temperature_humidity_sensor_3", 7050 to "temperature_humidity_sensor_3",
    7027 to "smart_water_valve", 7047 to "smart_water_valve", 7048 to "smart_water_valve",
    1000 to "wireless_button_1", 1001 to "wireless_button_1", 1002 to "wireless_button_1", 1003 to "wireless_button_1", 1004 to "wireless_button_1", 1006 to "wireless_button_1", 7000 to "wireless_button_1", 7039 to "wireless_button_4",
    4026 to "water_leak_detector", 7019 to "water_leak_detector",
    1775 to "air_quality_sensor", 7037 to "air_quality_sensor",
    7003 to "contact_sensor", 2026 to "motion_sensor", 7002 to "motion_sensor", 7055 to "motion_sensor", 7016 to "occupancy_sensor", 7051 to "occupancy_sensor",
    5026 to "smoke_detector", 7044 to "smoke_detector",
    3026 to "door_window_sensor", 7018 to "repeater", 7041 to "illumination", 7056 to "siren",
)
