package com.galrenex.zigbee.device.from_home_api

/**
 * @Description: 子设备业务模块接口
 * 不同UIID，采用独立的类实现该接口，如：UIID7047KeysConfig
 */
interface ISubDeviceKeysConfig {

    //需保留的params键列表
    fun getRetainedParamsKeys():List<String>
}
