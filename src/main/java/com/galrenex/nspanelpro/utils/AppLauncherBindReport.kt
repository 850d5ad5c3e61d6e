/*
 * Runs the reporting sequence for an existing long connection: it suspends until sub-device
 * reports and local web settings finish, then requests the home page and sends the remaining cloud
 * reports.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device_info.DeviceInfoStatusManager
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.localweb.LocalWebModule
import com.galrenex.nspanelpro.ui.manager.LocalDeviceReport
import com.galrenex.thermostatsystem.service.ThermostatSystemLocalService

internal suspend fun AppLauncher.reportAfterBind() {
    Logger.i("AppLauncher", "存在长连接，等待子设备上报完成后请求首页接口")
    // The home page request below must come after this call, because it relies on every sub-device
    // having been reported first.
    LocalDeviceReport.awaitReportAllSubDevices(mContext)
    LocalWebModule.reportLocalSettings()
    Logger.i("AppLauncher", "子设备 & 本地网页设置 上报完成，开始请求首页接口")
    HomePageRequestUtils.request(mContext)
    ThermostatSystemLocalService.getInstance(mContext).onCloudConnected()
    DeviceInfoRepository.reportSupportFeature()
    CommonDataRepository.reportWeatherCityInfo()
    DeviceInfoStatusManager.handleMultiChannelDevicesData(mContext)
}
