package com.galrenex.common.service_manager;

import com.galrenex.common.service_manager.BTHomeDeviceInformation;

interface IBTHomeProxyService {
    BTHomeDeviceInformation getInformationByDeviceId(String deviceId);
}
