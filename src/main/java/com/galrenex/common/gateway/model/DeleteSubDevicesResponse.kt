package com.galrenex.common.gateway.model

/**
 * error	是	int	错误码  参考错误码
 * msg	是	string	错误描述
 * data		object	返回数据
 * data.syncSubDevicesRet		array	同步结果
 * data.syncSubDevicesRet.deviceid	是	string	子设备deviceid
 * data.syncSubDevicesRet.online	是	bool	在线/离线，如果返回true则同步成功，返回false同步失败
 */
data class DeleteSubDevicesResponse(val error: Int, val msg: String, val data: SyncSubDevicesData) {
    /**
     * Per the field table above, online true means that sub-device's sync succeeded and false
     * means it failed; each entry is keyed by its deviceid.
     */
    data class SyncSubDevicesData(val syncSubDevicesRet: List<SyncSubDeviceRet>)
}
