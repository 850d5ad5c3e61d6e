/*
 * Builds typed peripheral records from untyped maps by casting each keyed value, so a missing
 * required key or a mismatched type throws at the cast.
 */
package com.galrenex.common.ble.data

/**
 * Shared by manufacturer data and by every service-data entry, since both use the same keys.
 */
fun convertMapToManufacturerData(map: Map<*, *>): CustomAdvertisingDataInfo {
    return CustomAdvertisingDataInfo(
        CDVType = map["CDVType"] as String,
        bytes = map["bytes"] as List<Int>,
        data = map["data"] as String
    )
}

 /**
  * The id, rssi and advertising entries are required, while name and each advertising field may be
  * absent.
  */
 fun convertMapToPeripheralModelInfo(map: Map<String, Any>): PeripheralModelInfo {
    val id = map["id"] as String
    val rssi = map["rssi"] as Int
    val name = map["name"] as String?
    val advertisingMap = map["advertising"] as Map<*, *>
    // Service-data entries keep their string keys.
    val advertising = AdvertisingDataInfo(
        isConnectable = advertisingMap["isConnectable"] as Boolean?,
        localName = advertisingMap["localName"] as String?,
        manufacturerData = (advertisingMap["manufacturerData"] as Map<*, *>?)?.let { convertMapToManufacturerData(it) },
        serviceData = (advertisingMap["serviceData"] as Map<*, *>?)?.entries?.associate { (key, value) ->
            key as String to convertMapToManufacturerData(value as Map<*, *>)
        },
        serviceUUIDs = (advertisingMap["serviceUUIDs"] as List<*>?)?.map { it as String },
        txPowerLevel = advertisingMap["txPowerLevel"] as Int?
    )

    return PeripheralModelInfo(
        id = id,
        rssi = rssi,
        name = name,
        advertising = advertising
    )
}
