package com.galrenex.common.manager;

import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener;
import com.galrenex.common.model.IDeviceStatusUpdatedListener;
import com.galrenex.common.model.ISubscribeCallback;

interface IDeviceStatusManager {
    ISubscribeCallback registerDeviceStatusListener(String thingID, IDeviceStatusUpdatedListener listener);
    String getDeviceCloudStatusPropertyJson(String thingID, String key);
    String getDeviceStatusPropertyJson(String thingID, String key);
    ISubscribeCallback registerDeviceOnlineStatusListener(String thingID, IDeviceOnlineStatusUpdatedListener listener);
}
