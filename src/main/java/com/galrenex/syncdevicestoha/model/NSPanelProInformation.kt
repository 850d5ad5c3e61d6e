/*
 * Describes a device by its id, software version, model and manufacturer, plus extra state.
 */
package com.galrenex.syncdevicestoha.model

data class NSPanelProInformation(
    val deviceId: String,
    val swVersion: String,
    val model: String,
    val manufacturer: String,
 val extra : NSPanelProInformationExtraInfo){
}
