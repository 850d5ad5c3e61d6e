package com.galrenex.common.repository;

import com.galrenex.common.db.entity.DeviceEntity;
import com.galrenex.common.model.IDeviceEntityListener;
import com.galrenex.common.model.IDevicesChangedListener;
import com.galrenex.common.model.ISubscribeCallback;

interface IDeviceRepository {
    DeviceEntity getDeviceByIdSync(String deviceId);
    ISubscribeCallback registerNonSubDevicesChangedListener(IDevicesChangedListener listener);
    ISubscribeCallback registerDeviceEntityListener(String deviceId, long timeout, IDeviceEntityListener listener);
}
