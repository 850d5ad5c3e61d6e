/*
 * Asks the OTA service to download the update held in the activity's otaInfo.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.service_manager.IOtaService

suspend fun requestOtaDownload(iOtaService: IOtaService, activity: OtaStrongReminderActivity) {
    iOtaService.requestDownload(activity.otaInfo)
}
