package com.galrenex.common.model;

import com.galrenex.common.db.entity.DeviceEntity;

interface IDevicesChangedListener {
    void onChanged(in List<DeviceEntity> oldList, in List<DeviceEntity> newList);
}
