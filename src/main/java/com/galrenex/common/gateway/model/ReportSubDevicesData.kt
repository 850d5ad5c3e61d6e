package com.galrenex.common.gateway.model

/**
 * 返回值结构说明
 * 名称	是否必需返回	类型	说明
 * error	是	int	错误码
 * msg	是	string	错误描述
 * data	否	object	返回数据
 * data.addSubDevicesRet	否	array	添加结果
 * data.addSubDevicesRet.error	是	int	结果码 0-成功
 * data.addSubDevicesRet.msg	是	string	结果描述
 * data.addSubDevicesRet.deviceid	是	int	子设备deviceid
 * data.syncSubDevicesRet	否	array	同步结果
 * data.syncSubDevicesRet.deviceid	是	string	子设备deviceid
 * data.syncSubDevicesRet.online	是	bool	在线/离线，如果返回true则添加成功，返回false添加失败
 */
data class ReportSubDevicesData(
    val addSubDevicesRet: List<AddSubDeviceRet>? = null,
    val syncSubDevicesRet: List<SyncSubDeviceRet>? = null
)
