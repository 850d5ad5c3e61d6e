/*
 * Enumerates thirteen service kinds as plain constants with no attached values, so each entry
 * carries only its name and ordinal, and reordering entries changes those ordinals.
 */
package com.galrenex.common.service_manager

enum class ServiceType {
    WebSocketService,
    EWeLinkLanService,
    MatterHubService,
    ZigbeeService,
    LocalSceneService,
    OtaService,
    HueService,
    GroupService,
    SyncDevicesToHAService,
    SyncHAToMatterService,
    OpenServerService,
    ThermostatSystemService,
    BTHomeService
}
